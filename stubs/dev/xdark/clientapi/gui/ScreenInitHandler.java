// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.gui;

/**
 * Called when a screen is shown.
 */
@FunctionalInterface
public interface ScreenInitHandler {

    void init(Screen screen);
}
