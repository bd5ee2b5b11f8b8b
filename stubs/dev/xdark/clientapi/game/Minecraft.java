// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.game;

import dev.xdark.clientapi.entity.Entity;
import dev.xdark.clientapi.entity.EntityPlayerSP;
import dev.xdark.clientapi.gui.Screen;
import dev.xdark.clientapi.render.EntityRenderer;

/**
 * The running game.
 */
public interface Minecraft {

    /** Queues a task onto the client thread. */
    void execute(Runnable task);

    /** The player, or null outside a world. */
    EntityPlayerSP getPlayer();

    /** The open screen, or null. */
    Screen currentScreen();

    /** Shows a screen; null closes the current one. */
    void displayScreen(Screen screen);

    Timer getTimer();

    /** Framebuffer width in pixels. */
    int getDisplayWidth();

    /** Framebuffer height in pixels. */
    int getDisplayHeight();

    /** The camera entity. */
    Entity getRenderViewEntity();

    EntityRenderer getEntityRenderer();

    /** Releases the mouse. */
    void setIngameNotInFocus();

    /** Grabs the mouse again. */
    void setIngameFocus();
}
