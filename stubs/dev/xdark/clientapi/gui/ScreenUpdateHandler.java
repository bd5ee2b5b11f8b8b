// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.gui;

/**
 * Called each game tick while a screen is open.
 */
@FunctionalInterface
public interface ScreenUpdateHandler {

    void update(Screen screen);
}
