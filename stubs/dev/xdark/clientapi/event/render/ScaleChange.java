// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.event.render;

import dev.xdark.clientapi.event.Event;
import dev.xdark.clientapi.event.EventBus;

/**
 * Fired when the GUI scale changes.
 */
public final class ScaleChange extends Event {

    public static final EventBus<ScaleChange> BUS = Event.bus(ScaleChange.class);
}
