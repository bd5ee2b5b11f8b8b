// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.event.gui;

import dev.xdark.clientapi.event.CancellableEvent;
import dev.xdark.clientapi.event.Event;
import dev.xdark.clientapi.event.EventBus;
import dev.xdark.clientapi.gui.Screen;

/**
 * Fired before a screen is shown (null when closing); cancelling keeps the current one.
 */
public final class ScreenDisplay extends CancellableEvent {

    public static final EventBus<ScreenDisplay> BUS = Event.bus(ScreenDisplay.class);

    private final Screen screen;

    public ScreenDisplay(Screen screen) {
        this.screen = screen;
    }

    /** The incoming screen, or null. */
    public Screen getScreen() {
        return screen;
    }
}
