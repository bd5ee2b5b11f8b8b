// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.event.input;

import dev.xdark.clientapi.event.CancellableEvent;
import dev.xdark.clientapi.event.Event;
import dev.xdark.clientapi.event.EventBus;

/**
 * Fired when a mouse button goes down or up.
 */
public final class MousePress extends CancellableEvent {

    public static final EventBus<MousePress> BUS = Event.bus(MousePress.class);

    private final int button;
    private final boolean state;

    public MousePress(int button, boolean state) {
        this.button = button;
        this.state = state;
    }

    /** 0 left, 1 right, 2 middle. */
    public int getButton() {
        return button;
    }

    /** True on press, false on release. */
    public boolean getState() {
        return state;
    }
}
