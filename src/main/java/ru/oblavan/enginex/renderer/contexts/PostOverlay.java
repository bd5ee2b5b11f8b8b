/*
 * Keeps one root context that is drawn at half scale after every render tick, whatever screen is
 * open. The static add and remove methods change its children and return the instance for
 * chaining.
 */
package ru.oblavan.enginex.renderer.contexts;

import dev.xdark.clientapi.event.render.RenderTickPost;
import dev.xdark.clientapi.opengl.GlStateManager;

import org.lwjgl.opengl.GL11;

import ru.oblavan.enginex.Enginex;
import ru.oblavan.enginex.element.AbstractElement;
import ru.oblavan.enginex.element.Context;
import ru.oblavan.enginex.renderer.SimpleDrawer;
import ru.oblavan.enginex.util.V3;

public final class PostOverlay extends Context {

    private static final PostOverlay INSTANCE = new PostOverlay();

    private PostOverlay() {
        setScale(new V3(.5, .5, .5));
        // Layer 200, where the overlay, inventory and tab contexts use 1.
        setRenderLayer(200);
        Enginex.registerEvent(RenderTickPost.class, (RenderTickPost event) -> {
            final V3 mousePos = SimpleDrawer.getMousePos();
            transformAndRender(null, Enginex.getPartialTicks(), mousePos.getX(), mousePos.getY());
            // Blending is switched off in both the cached state and the GL flag after each draw,
            // so later rendering starts with it off.
            GlStateManager.disableBlend();
            GL11.glDisable(GL11.GL_BLEND);
        });
    }

    public static PostOverlay get() {
        return INSTANCE;
    }

    public static PostOverlay add(AbstractElement... elements) {
        return (PostOverlay) INSTANCE.addChild(elements);
    }

    public static PostOverlay remove(AbstractElement... elements) {
        return (PostOverlay) INSTANCE.removeChild(elements);
    }

}
