// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.event.window;

import dev.xdark.clientapi.event.Event;
import dev.xdark.clientapi.event.EventBus;
import dev.xdark.clientapi.render.ScaledResolution;

/**
 * Fired when the window changes size.
 */
public final class WindowResize extends Event {

    public static final EventBus<WindowResize> BUS = Event.bus(WindowResize.class);

    private final ScaledResolution resolution;

    public WindowResize(ScaledResolution resolution) {
        this.resolution = resolution;
    }

    /** The new scaled resolution. */
    public ScaledResolution getResolution() {
        return resolution;
    }
}
