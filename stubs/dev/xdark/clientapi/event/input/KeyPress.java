// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.event.input;

import dev.xdark.clientapi.event.CancellableEvent;
import dev.xdark.clientapi.event.Event;
import dev.xdark.clientapi.event.EventBus;

/**
 * Fired when a key goes down.
 */
public final class KeyPress extends CancellableEvent {

    public static final EventBus<KeyPress> BUS = Event.bus(KeyPress.class);

    private final int key;

    public KeyPress(int key) {
        this.key = key;
    }

    /** The LWJGL key code. */
    public int getKey() {
        return key;
    }
}
