// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.event.input;

import dev.xdark.clientapi.event.CancellableEvent;
import dev.xdark.clientapi.event.Event;
import dev.xdark.clientapi.event.EventBus;

/**
 * Fired when the mouse wheel turns.
 */
public final class MouseWheel extends CancellableEvent {

    public static final EventBus<MouseWheel> BUS = Event.bus(MouseWheel.class);

    private final int wheel;

    public MouseWheel(int wheel) {
        this.wheel = wheel;
    }

    /** ±120 a notch. */
    public int getWheel() {
        return wheel;
    }
}
