// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.gui;

import dev.xdark.clientapi.game.Minecraft;

/**
 * Called when the window changes size.
 */
@FunctionalInterface
public interface ScreenResizeHandler {

    void resize(Screen screen, Minecraft mc, int width, int height);
}
