// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.gui;

/**
 * Draws a screen each frame; the mouse is in scaled units.
 */
@FunctionalInterface
public interface ScreenDrawHandler {

    void drawScreen(Screen screen, int mouseX, int mouseY, float partialTicks);
}
