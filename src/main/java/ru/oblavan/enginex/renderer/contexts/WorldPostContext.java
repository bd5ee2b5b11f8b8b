/*
 * Keeps one root context for 3D world elements, driven by the render pass event rather than the
 * post-entity event. Whenever it has children, it interpolates the camera entity's position and
 * shifts itself by the negation, so world coordinates become relative to the viewer. It then turns
 * off lighting and the lightmap and renders, leaving out children that fall outside the camera
 * frustum.
 */
package ru.oblavan.enginex.renderer.contexts;

import dev.xdark.clientapi.entity.Entity;
import dev.xdark.clientapi.event.render.RenderPass;
import dev.xdark.clientapi.math.AxisAlignedBB;
import dev.xdark.clientapi.opengl.GlStateManager;
import dev.xdark.clientapi.renderer.culling.Camera;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.opengl.GL11;

import ru.oblavan.enginex.Enginex;
import ru.oblavan.enginex.element.AbstractElement;
import ru.oblavan.enginex.element.Context;
import ru.oblavan.enginex.renderer.SimpleDrawer;
import ru.oblavan.enginex.util.V3;

public final class WorldPostContext extends Context {

    private static final WorldPostContext INSTANCE = new WorldPostContext();

    private WorldPostContext() {
        setScale(new V3(-1 / 16.0, -1 / 16.0, +1 / 16.0));
        Enginex.registerEvent(RenderPass.class, (RenderPass event) -> {
            // Returning early on an empty child list also leaves the GL state untouched.
            if(childs.size() == 0) return;
            final V3 mousePos = SimpleDrawer.getMousePos();
            final float partialTicks = Enginex.getRenderPartialTicks();

            final Entity entity = Enginex.getMinecraft().getRenderViewEntity();
            // Linear interpolation between ticks: prevY 64, y 65 and partialTicks 0.5 give 64.5.
            final V3 pos = new V3(
                    (entity.getX() - entity.getPrevX()) * partialTicks + entity.getPrevX(),
                    (entity.getY() - entity.getPrevY()) * partialTicks + entity.getPrevY(),
                    (entity.getZ() - entity.getPrevZ()) * partialTicks + entity.getPrevZ()
            );
            setPos(pos.multiply(-1));
            GL11.glDisable(GL11.GL_LIGHTING);
            Enginex.getClientApi().minecraft().getEntityRenderer().disableLightmap();
            transformAndRender(null, partialTicks, mousePos.getX(), mousePos.getY());
            // Only blending is reset afterwards; lighting and the lightmap stay as set above when
            // the handler returns.
            GlStateManager.disableBlend();
            GL11.glDisable(GL11.GL_BLEND);
        });
    }

    @Override
    public final boolean isWorldContext() {
        return true;
    }

    @Override
    public final void postRender(double partialTicks, double mouseX, double mouseY, boolean isInteractive) {
        final Camera camera = Enginex.getMinecraft().getEntityRenderer().getCamera();
        final List<AbstractElement> renderChilds = new ArrayList<>();
        getChilds().forEach(it -> {
            // Each child is flagged for 3D rendering and has its bounding box recomputed every
            // frame, even if it is culled.
            it.set3dRender(true);
            final AxisAlignedBB boundingBoxOwn = it.updateAndGetBoundingBox();
            final AxisAlignedBB boundingBox = boundingBoxOwn.expand(0.5, 0.5, 0.5);
            // A child is kept if it opts out of frustum culling or if its box, enlarged by 0.5, is
            // in the camera frustum.
            if(!it.isEnableFrustumCulling() || camera.isBoundingBoxInFrustum(boundingBox)) {
                renderChilds.add(it);
            }
        });

        renderChilds.forEach(it -> {
            it.transformAndRender(this, partialTicks, mouseX, mouseY, isInteractive);
            it.drawDebugBoundingBox();
        });
        // Listeners receive this context after all kept children have been drawn.
        if(postRenderListeners != null) {
            postRenderListeners.forEach(it -> it.accept(this));
        }
    }

    @Override
    public final V3 getAbsolutePos() {
        // Returns a fresh default vector regardless of the position set each frame in the handler.
        return new V3();
    }

    public static WorldPostContext add(AbstractElement... elements) {
        return (WorldPostContext) INSTANCE.addChild(elements);
    }

    public static WorldPostContext remove(AbstractElement... elements) {
        return (WorldPostContext) INSTANCE.removeChild(elements);
    }
}
