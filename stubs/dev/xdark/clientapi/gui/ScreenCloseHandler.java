// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.gui;

/**
 * Called when a screen is closed or replaced.
 */
@FunctionalInterface
public interface ScreenCloseHandler {

    void close(Screen screen);
}
