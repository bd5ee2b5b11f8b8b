/*
 * Keeps one root context whose child elements are drawn at half scale after each render tick, but
 * only while the survival inventory screen is open. A second listener watches screen changes and
 * clears hover flags across the whole element tree when the inventory is being replaced, so
 * nothing stays highlighted after it closes.
 */
package ru.oblavan.enginex.renderer.contexts;

import dev.xdark.clientapi.event.gui.ScreenDisplay;
import dev.xdark.clientapi.event.render.RenderTickPost;
import dev.xdark.clientapi.gui.Screen;
import dev.xdark.clientapi.gui.ingame.InventorySurvivalScreen;
import dev.xdark.clientapi.opengl.GlStateManager;

import org.lwjgl.opengl.GL11;

import ru.oblavan.enginex.Enginex;
import ru.oblavan.enginex.element.AbstractElement;
import ru.oblavan.enginex.element.Context;
import ru.oblavan.enginex.renderer.SimpleDrawer;
import ru.oblavan.enginex.util.V3;

public final class InventoryContext extends Context {

    private static final InventoryContext INSTANCE = new InventoryContext();

    private InventoryContext() {
        // Half scale on each axis: a child 100 units wide covers 50 units of the screen.
        setScale(new V3(.5, .5, .5));
        setRenderLayer(1);
        Enginex.registerEvent(RenderTickPost.class, (RenderTickPost event) -> {
            final Screen screen = Enginex.getScreen();
            // Any other screen, or no screen at all, skips drawing for this tick.
            if(!(screen instanceof InventorySurvivalScreen)) {
                return;
            }

            final V3 mousePos = SimpleDrawer.getMousePos();

            transformAndRender(null, Enginex.getPartialTicks(), mousePos.getX(), mousePos.getY());

            GlStateManager.disableBlend();
            GL11.glDisable(GL11.GL_BLEND);

        });
        Enginex.registerEvent(ScreenDisplay.class, (ScreenDisplay event) -> {
            final Screen currScreen = Enginex.getScreen();
            if (currScreen instanceof InventorySurvivalScreen) {
                // True only when some other screen is about to replace the open inventory.
                if (currScreen != event.getScreen()) {
                    disableHover(this);
                }
            }
        });
    }

    /**
     * Walks the tree depth-first from this context, clearing the flag on every element reached
     * through the child lists.
     */
    private void disableHover(AbstractElement element) {
        element.setHoverState(false);
        element.getChilds().forEach(this::disableHover);
    }

    public static InventoryContext get() {
        return INSTANCE;
    }

}
