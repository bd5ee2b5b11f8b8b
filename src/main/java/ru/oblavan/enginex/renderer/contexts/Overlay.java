/*
 * Keeps one root context that is drawn at half scale on every GUI overlay render event and
 * receives the current mouse position, so its children can react to it. The static add and remove
 * methods change its child list and return the instance for chaining.
 */
package ru.oblavan.enginex.renderer.contexts;

import dev.xdark.clientapi.event.render.GuiOverlayRender;
import dev.xdark.clientapi.opengl.GlStateManager;

import org.lwjgl.opengl.GL11;

import ru.oblavan.enginex.Enginex;
import ru.oblavan.enginex.element.AbstractElement;
import ru.oblavan.enginex.element.Context;
import ru.oblavan.enginex.renderer.SimpleDrawer;
import ru.oblavan.enginex.util.V3;

public final class Overlay extends Context {

    private static final Overlay INSTANCE = new Overlay();

    private Overlay() {
        setScale(new V3(.5, .5, .5));
        setRenderLayer(1);
        Enginex.registerEvent(GuiOverlayRender.class, (GuiOverlayRender event) -> {
            final V3 mousePos = SimpleDrawer.getMousePos();
            transformAndRender(null, Enginex.getPartialTicks(), mousePos.getX(), mousePos.getY());
            // Both calls are kept so GlStateManager's cached state and the real GL flag agree that
            // blending is off for whatever draws next.
            GlStateManager.disableBlend();
            GL11.glDisable(GL11.GL_BLEND);
        });
    }

    public static Overlay get() {
        return INSTANCE;
    }

    public static Overlay add(AbstractElement... elements) {
        return (Overlay) INSTANCE.addChild(elements);
    }

    public static Overlay remove(AbstractElement... elements) {
        return (Overlay) INSTANCE.removeChild(elements);
    }

}
