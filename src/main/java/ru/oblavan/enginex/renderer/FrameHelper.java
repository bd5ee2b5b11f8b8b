/*
 * Renders drawing into an offscreen framebuffer, with one color texture per numeric layer, then
 * composites those textures over the screen in ascending layer order. A frame runs as
 * startDrawFrame, any number of setLayer calls, then endDrawFrame. The framebuffer object, the
 * shared depth-stencil renderbuffer, the size fields and the layer map are shared by all methods.
 * Window and scale events only set a flag, and the next startDrawFrame acts on it by resizing the
 * textures and rebuilding the framebuffer. If setup fails, the framebuffer id stays -1 and every
 * frame call does nothing.
 */
package ru.oblavan.enginex.renderer;

import dev.xdark.clientapi.event.render.ScaleChange;
import dev.xdark.clientapi.event.window.WindowResize;
import dev.xdark.clientapi.opengl.GlStateManager;
import dev.xdark.clientapi.opengl.OpenGlHelper;
import dev.xdark.clientapi.render.BufferBuilder;
import dev.xdark.clientapi.render.DefaultVertexFormats;
import dev.xdark.clientapi.render.Tessellator;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

import ru.oblavan.enginex.Enginex;

public final class FrameHelper {

    /**
     * An id of -1 means no GL object exists. The width and height come from the display size and
     * are used for the renderbuffer, each layer texture, the viewport and the composite quad.
     */
    private int frameBufferObject = -1, depthBufferObject = -1, width, height;
    /**
     * Selected layer key. It is reset to -1 before selecting layer 0 so that setLayer(0) does not
     * return early because the key is unchanged.
     */
    private long layer = -1;
    /**
     * isDrawing is true between startDrawFrame and endDrawFrame, and briefly inside
     * createFrameBuffer. needResize is set by the event listeners and consumed by startDrawFrame.
     */
    private boolean isDrawing, needResize;
    /**
     * Keyed by layer number, with one texture each. endDrawFrame rebuilds the map sorted by key,
     * so iteration order is compositing order.
     */
    private LinkedHashMap<Long, LayerData> layers = new LinkedHashMap<>();

    public FrameHelper() {
        width = Enginex.getMinecraft().getDisplayWidth();
        height = Enginex.getMinecraft().getDisplayHeight();

        createFrameBuffer();
        try {
            bindFrameBuffer();
            final int code = OpenGlHelper.glCheckFramebufferStatus(OpenGlHelper.GL_FRAMEBUFFER);
            if (code != OpenGlHelper.GL_FRAMEBUFFER_COMPLETE) {
                if (code == OpenGlHelper.GL_FB_INCOMPLETE_ATTACHMENT)
                    throw new RuntimeException("GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT");
                if (code == OpenGlHelper.GL_FB_INCOMPLETE_MISS_ATTACH)
                    throw new RuntimeException("GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT");
                if (code == OpenGlHelper.GL_FB_INCOMPLETE_DRAW_BUFFER)
                    throw new RuntimeException("GL_FRAMEBUFFER_INCOMPLETE_DRAW_BUFFER");
                if (code == OpenGlHelper.GL_FB_INCOMPLETE_READ_BUFFER)
                    throw new RuntimeException("GL_FRAMEBUFFER_INCOMPLETE_READ_BUFFER");
                throw new RuntimeException("glCheckFramebufferStatus returned unknown status:" + code);
            }
            unbindFrameBuffer();

            Enginex.registerEvent(ScaleChange.class, e -> needResize = true);
            Enginex.registerEvent(WindowResize.class, e -> needResize = true);
        } catch (Exception e) {
            // On failure the resize listeners are never registered, and the framebuffer is deleted
            // and unbound, so startDrawFrame skips it.
            Enginex.log("Disable UI Frame Buffer with error: " + e.getMessage());
            deleteFrameBuffer();
        }
    }

    /**
     * Deletes the framebuffer and every layer texture. Any later frame call returns early because
     * the framebuffer id is -1.
     */
    public final void unload() {
        deleteFrameBuffer();

        for (LayerData layerData : layers.values())
            GlStateManager.deleteTexture(layerData.textureId);
        layers.clear();
    }

    private void createFrameBuffer() {
        GlStateManager.enableDepth();
        deleteFrameBuffer();

        frameBufferObject = OpenGlHelper.glGenFramebuffers();
        depthBufferObject = OpenGlHelper.glGenRenderbuffers();

        OpenGlHelper.glBindFramebuffer(OpenGlHelper.GL_FRAMEBUFFER, frameBufferObject);
        OpenGlHelper.glBindRenderbuffer(OpenGlHelper.GL_RENDERBUFFER, depthBufferObject);
        // A single DEPTH24_STENCIL8 renderbuffer backs both the depth and stencil attachments
        // below.
        OpenGlHelper.glRenderbufferStorage(OpenGlHelper.GL_RENDERBUFFER, GL30.GL_DEPTH24_STENCIL8, width, height);
        OpenGlHelper.glFramebufferRenderbuffer(OpenGlHelper.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, OpenGlHelper.GL_RENDERBUFFER, depthBufferObject);
        OpenGlHelper.glFramebufferRenderbuffer(OpenGlHelper.GL_FRAMEBUFFER, GL30.GL_STENCIL_ATTACHMENT, OpenGlHelper.GL_RENDERBUFFER, depthBufferObject);
        // isDrawing is raised briefly so the setLayer guard passes. Selecting layer 0 attaches a
        // color texture, which the constructor's completeness check needs.
        isDrawing = true;
        layer = -1;
        setLayer(0);
        isDrawing = false;
    }

    private void deleteFrameBuffer() {
        // Existing layer textures survive, but they are marked so each is cleared the next time it
        // is selected.
        clearFrameBuffer();

        if (frameBufferObject >= 0) {
            OpenGlHelper.glDeleteFramebuffers(frameBufferObject);
            frameBufferObject = -1;
        }

        if (depthBufferObject >= 0) {
            OpenGlHelper.glDeleteRenderbuffers(depthBufferObject);
            depthBufferObject = -1;
        }
        unbindFrameBuffer();
    }

    private void bindFrameBuffer() {
        OpenGlHelper.glBindFramebuffer(OpenGlHelper.GL_FRAMEBUFFER, frameBufferObject);
        GlStateManager.viewport(0, 0, width, height);
    }

    private static void unbindFrameBuffer() {

        // Returns to the client's main framebuffer when framebuffers are enabled, otherwise to the
        // default framebuffer 0.
        if (OpenGlHelper.isFramebufferEnabled())
            Enginex.getClientApi().framebuffer().bindFramebuffer(true);
        else
            OpenGlHelper.glBindFramebuffer(OpenGlHelper.GL_FRAMEBUFFER, 0);
    }

    /**
     * Flags every layer as stale. A flagged layer is skipped when compositing and cleared on its
     * next selection.
     */
    private void clearFrameBuffer() {
        for (LayerData data : layers.values())
            data.needClear = true;
    }

    private static void bindTextureToFrameBuffer(final int textureId) {
        OpenGlHelper.glFramebufferTexture2D(OpenGlHelper.GL_FRAMEBUFFER, OpenGlHelper.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, textureId, 0);
    }

    private static void clearBuffer() {
        GlStateManager.clearColor(0, 0, 0, 0);
        GlStateManager.clearDepth(1);
        GlStateManager.clear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
    }

    /**
     * Creates a width-by-height RGBA8 texture with nearest filtering and clamped edges. It
     * attaches the texture to the bound framebuffer, clears it to transparent, and leaves the
     * framebuffer bound with the texture attached.
     */
    private int createBindLayerTexture() {
        final int textureId = GlStateManager.generateTexture();
        GlStateManager.bindTexture(textureId);
        GlStateManager.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GlStateManager.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GlStateManager.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP);
        GlStateManager.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP);
        // Null data allocates storage without uploading pixels, so clearBuffer is what gives the
        // texture defined contents.
        GlStateManager.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, null);

        bindFrameBuffer();
        bindTextureToFrameBuffer(textureId);
        clearBuffer();

        GlStateManager.bindTexture(0);
        return textureId;
    }

    public final void startDrawFrame() {
        // Depth testing is turned off even when the method returns early.
        GlStateManager.disableDepth();

        if (!OpenGlHelper.isFramebufferEnabled() || isDrawing || frameBufferObject == -1)
            return;

        // Each layer texture is reallocated at the new size with undefined contents.
        // createFrameBuffer then flags all layers, so each one is cleared before it is reused.
        if (needResize) {
            needResize = false;
            width = Enginex.getMinecraft().getDisplayWidth();
            height = Enginex.getMinecraft().getDisplayHeight();

            for (LayerData data : layers.values()) {
                GlStateManager.bindTexture(data.textureId);
                GlStateManager.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, null);
            }

            createFrameBuffer();
            unbindFrameBuffer();
        }
        isDrawing = true;
        bindFrameBuffer();
        layer = -1;
        setLayer(0);
    }

    /**
     * Does nothing outside a frame or when the key is already selected. Returning to a layer
     * chosen earlier in the same frame keeps drawing on top of its contents, because its flag was
     * already reset on first selection.
     */
    public final void setLayer(long layer) {
        if (!isDrawing || this.layer == layer)
            return;

        this.layer = layer;
        bindFrameBuffer();

        final LayerData layerData = layers.getOrDefault(layer, null);
        // A layer seen for the first time gets a fresh, already cleared texture, and it is
        // composited at the end of this frame.
        if (layerData == null) {
            final int textureId = createBindLayerTexture();
            layers.put(layer, new LayerData(layer, textureId));
        } else {
            bindTextureToFrameBuffer(layerData.textureId);
            if (layerData.needClear) {
                clearBuffer();
                layerData.needClear = false;
            }
        }
    }

    public final void endDrawFrame() {
        if (!isDrawing)
            return;

        unbindFrameBuffer();

        // Sorting by key means lower layers are drawn first and higher ones on top. For example,
        // keys inserted as 0, 10, -3 composite as -3, 0, 10.
        layers = layers.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (e1, e2) -> e1, LinkedHashMap::new));

        GlStateManager.disableDepth();
        GlStateManager.depthMask(false);
        GlStateManager.matrixMode(GL11.GL_PROJECTION);
        GlStateManager.pushMatrix();
        GlStateManager.loadIdentity();
        // The Y axis runs downward in screen pixels. With the -2000 translation below, a quad at z
        // 0 sits at eye depth 2000, inside the 1000 to 3000 clip range.
        GlStateManager.ortho(0, width, height, 0, 1000, 3000);
        GlStateManager.matrixMode(GL11.GL_MODELVIEW);
        GlStateManager.pushMatrix();
        GlStateManager.loadIdentity();
        GlStateManager.translate(0, 0, -2000);
        GlStateManager.viewport(0, 0, width, height);
        GlStateManager.enableTexture2D();
        GlStateManager.disableLighting();
        GlStateManager.enableColorMaterial();

        GlStateManager.enableBlend();
        // Color is blended by source alpha. Alpha uses ONE so that layers accumulate coverage.
        GlStateManager.tryBlendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA);

        GlStateManager.color(1, 1, 1, 1);
        final Tessellator tessellator = Enginex.getClientApi().tessellator();
        final BufferBuilder bufferbuilder = tessellator.getBufferBuilder();

        for (LayerData layerData : layers.values()) {
            // Layers not selected during this frame still hold stale contents, so they are left
            // out.
            if (layerData.needClear)
                continue;
            GlStateManager.bindTexture(layerData.textureId);
            bufferbuilder.begin(GL11.GL_QUADS, DefaultVertexFormats.POSITION_TEX_COLOR);
            // Texture V is flipped against screen Y, because texture rows start at the bottom
            // while this projection puts Y 0 at the top.
            bufferbuilder.pos(0, height, 0).tex(0, 0).color(255, 255, 255, 255).endVertex();
            bufferbuilder.pos(width, height, 0).tex(1, 0).color(255, 255, 255, 255).endVertex();
            bufferbuilder.pos(width, 0, 0).tex(1, 1).color(255, 255, 255, 255).endVertex();
            bufferbuilder.pos(0, 0, 0).tex(0, 1).color(255, 255, 255, 255).endVertex();
            tessellator.draw();
        }

        GlStateManager.depthMask(true);
        GlStateManager.enableDepth();

        // The modelview stack is popped first because it is the current mode, and then the
        // projection stack is popped.
        GlStateManager.popMatrix();
        GlStateManager.matrixMode(GL11.GL_PROJECTION);
        GlStateManager.popMatrix();
        GlStateManager.matrixMode(GL11.GL_MODELVIEW);

        // Every layer is flagged again, so next frame only the layers that setLayer selects are
        // cleared and drawn.
        clearFrameBuffer();
        GlStateManager.bindTexture(0);
        isDrawing = false;
    }

    private static final class LayerData {

        private long layer;
        public final int textureId;
        /**
         * True while the texture's contents are stale: such a layer is skipped when compositing
         * and cleared when next selected.
         */
        public boolean needClear = false;

        public LayerData(final long layer, final int textureId) {
            this.textureId = textureId;
            this.layer = layer;
        }
    }
}
