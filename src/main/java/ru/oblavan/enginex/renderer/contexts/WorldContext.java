/*
 * Keeps one root context that draws 3D elements in the world after entities are rendered. Each
 * frame it interpolates the camera entity's position and shifts itself by the negation, so
 * children placed in world coordinates end up relative to the viewer. It then turns off lighting
 * and the lightmap and renders. In its own render pass, children are frustum-tested, drawn, and
 * then post-render listeners run; afterwards the GL state is restored.
 */
package ru.oblavan.enginex.renderer.contexts;

import dev.xdark.clientapi.entity.Entity;
import dev.xdark.clientapi.event.render.EntitiesRenderPost;
import dev.xdark.clientapi.math.AxisAlignedBB;
import dev.xdark.clientapi.opengl.GlStateManager;
import dev.xdark.clientapi.opengl.RenderHelper;
import dev.xdark.clientapi.renderer.culling.Camera;
import dev.xdark.clientapi.resource.ResourceLocation;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.opengl.GL11;

import ru.oblavan.enginex.Enginex;
import ru.oblavan.enginex.element.AbstractElement;
import ru.oblavan.enginex.element.Context;
import ru.oblavan.enginex.renderer.SimpleDrawer;
import ru.oblavan.enginex.util.V3;

public final class WorldContext extends Context {

    private static final WorldContext INSTANCE = new WorldContext();

    private WorldContext() {
        // X and Y are flipped so GUI-style coordinates map into world space, 1/16 block per unit
        setScale(new V3(-1 / 16.0, -1 / 16.0, +1 / 16.0));
        Enginex.registerEvent(EntitiesRenderPost.class, (EntitiesRenderPost event) -> {
            // With no children the whole pass is skipped, including every GL state change.
            if(childs.size() == 0) return;
            final V3 mousePos = SimpleDrawer.getMousePos();
            final float partialTicks = Enginex.getRenderPartialTicks();

            final Entity entity = Enginex.getMinecraft().getRenderViewEntity();
            // Interpolates between the previous and current tick: prevX 10, x 12 and partialTicks
            // 0.25 give 10.5.
            final V3 pos = new V3(
                    (entity.getX() - entity.getPrevX()) * partialTicks + entity.getPrevX(),
                    (entity.getY() - entity.getPrevY()) * partialTicks + entity.getPrevY(),
                    (entity.getZ() - entity.getPrevZ()) * partialTicks + entity.getPrevZ()
            );
            // Negating the camera position means a child placed exactly at the camera's position
            // lands at zero.
            setPos(pos.multiply(-1));

            GL11.glDisable(GL11.GL_LIGHTING);
            Enginex.getClientApi().minecraft().getEntityRenderer().disableLightmap();

            transformAndRender(null, partialTicks, mousePos.getX(), mousePos.getY());

            // Restore the GL state the vanilla renderer expects
            GL11.glEnable(GL11.GL_LIGHTING);
            RenderHelper.enableStandardItemLighting();
            Enginex.getClientApi().minecraft().getEntityRenderer().enableLightmap();
            // Leaves the block texture atlas bound for whatever draws after this pass.
            Enginex.getClientApi().renderEngine().bindTexture(ResourceLocation.of("textures/atlas/blocks.png"));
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
            // Every child is marked for 3D rendering and has its bounding box recomputed each
            // frame, even if it is then culled.
            it.set3dRender(true);
            final AxisAlignedBB boundingBoxOwn = it.updateAndGetBoundingBox();
            final AxisAlignedBB boundingBox = boundingBoxOwn.expand(0.5, 0.5, 0.5);
            // Children that opt out of culling are always kept; others are kept only when their
            // box, enlarged by 0.5, is inside the camera frustum.
            if(!it.isEnableFrustumCulling() || camera.isBoundingBoxInFrustum(boundingBox)) {
                renderChilds.add(it);
            }
        });

        // Drawing starts only after every child has been tested, and each drawn child is followed
        // by its debug bounding box.
        renderChilds.forEach(it -> {
            it.transformAndRender(this, partialTicks, mouseX, mouseY, isInteractive);
            it.drawDebugBoundingBox();
        });
        if(postRenderListeners != null) {
            postRenderListeners.forEach(it -> it.accept(this));
        }
    }

    @Override
    public final V3 getAbsolutePos() {
        // Returns a fresh default vector rather than the camera offset set in the event handler.
        return new V3();
    }

    public static WorldContext get() {
        return INSTANCE;
    }

    public static WorldContext add(AbstractElement... elements) {
        return (WorldContext) INSTANCE.addChild(elements);
    }

    public static WorldContext remove(AbstractElement... elements) {
        return (WorldContext) INSTANCE.removeChild(elements);
    }
}
