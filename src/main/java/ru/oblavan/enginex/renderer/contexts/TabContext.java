/*
 * Keeps one root context that is drawn at half scale each time the player list is rendered, using
 * the current mouse position. It has no static add or remove, so callers reach it through get().
 */
package ru.oblavan.enginex.renderer.contexts;

import dev.xdark.clientapi.event.render.PlayerListRender;
import dev.xdark.clientapi.opengl.GlStateManager;

import org.lwjgl.opengl.GL11;

import ru.oblavan.enginex.Enginex;
import ru.oblavan.enginex.element.Context;
import ru.oblavan.enginex.renderer.SimpleDrawer;
import ru.oblavan.enginex.util.V3;

public final class TabContext extends Context {

    private static final TabContext INSTANCE = new TabContext();

    private boolean disableVanillaTabList;

    private TabContext() {
        setScale(new V3(.5, .5, .5));

        setRenderLayer(1);
        // Tied to the player list event, so its elements appear only while that list is being
        // drawn.
        Enginex.registerEvent(PlayerListRender.class, (PlayerListRender event) -> {
            final boolean disableVanillaTabList = this.disableVanillaTabList;
            final V3 mousePos = SimpleDrawer.getMousePos();
            transformAndRender(null, Enginex.getPartialTicks(), mousePos.getX(), mousePos.getY());
            GlStateManager.disableBlend();
            GL11.glDisable(GL11.GL_BLEND);
        });
    }

    public static TabContext get() {
        return INSTANCE;
    }

}
