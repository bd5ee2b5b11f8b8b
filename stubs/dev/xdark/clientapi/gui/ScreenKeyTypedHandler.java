// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.gui;

/**
 * Called with each key typed while a screen is open (LWJGL code); Esc too.
 */
@FunctionalInterface
public interface ScreenKeyTypedHandler {

    void keyTyped(Screen screen, char typedChar, int keyCode);
}
