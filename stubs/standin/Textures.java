// Stand-in for the game client: the texture manager, which uploads images as GL textures when first bound.
package standin;

import dev.xdark.clientapi.resource.ResourceLocation;
import dev.xdark.clientapi.texture.DynamicTexture;
import dev.xdark.clientapi.texture.RenderEngine;
import dev.xdark.clientapi.texture.Texture;
import dev.xdark.feder.BufferUtil;

import java.awt.image.BufferedImage;
import java.nio.IntBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/**
 * Textures by location. Making a texture touches no GL (the mod makes them on worker threads); the pixels go to GL on
 * the client thread when the texture is bound and has changed. A location without a texture binds a white one.
 */
public final class Textures implements RenderEngine {

    private final boolean gl;
    private final Map<ResourceLocation, Tex> textures = new ConcurrentHashMap<>();
    private final Tex blank = new Tex(1, 1);

    public Textures(boolean gl) {
        this.gl = gl;
        blank.getTextureData()[0] = 0xFFFFFFFF;
    }

    /** The texture loaded at the location, or null. */
    public Texture get(ResourceLocation location) {
        return textures.get(location);
    }

    @Override
    public Texture newImageTexture(BufferedImage image, boolean blur, boolean clamp) {
        final Tex tex = new Tex(image.getWidth(), image.getHeight());
        image.getRGB(0, 0, tex.width, tex.height, tex.pixels, 0, tex.width);
        return tex;
    }

    @Override
    public DynamicTexture newDynamicTexture(int width, int height) {
        return new Tex(width, height);
    }

    @Override
    public void loadTexture(ResourceLocation location, Texture texture) {
        textures.put(location, (Tex) texture);
    }

    @Override
    public void bindTexture(ResourceLocation location) {
        final Tex tex = textures.get(location);
        (tex != null ? tex : blank).bind();
    }

    /** Pixels in ARGB, and the GL texture they went to. */
    private final class Tex implements DynamicTexture {
        private final int width, height;
        private final int[] pixels;
        private volatile boolean dirty = true;
        private int id = -1;

        Tex(int width, int height) {
            this.width = width;
            this.height = height;
            this.pixels = new int[width * height];
        }

        @Override
        public int[] getTextureData() {
            return pixels;
        }

        @Override
        public void updateDynamicTexture() {
            dirty = true;
        }

        void bind() {
            if (!gl) return;
            if (id < 0) id = GL11.glGenTextures();
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
            if (!dirty) return;
            dirty = false;
            final IntBuffer buf = BufferUtil.createDirectIntBuffer(pixels.length);
            buf.put(pixels).flip();
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0,
                    GL12.GL_BGRA, GL12.GL_UNSIGNED_INT_8_8_8_8_REV, buf);
        }
    }
}
