// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.event.render;

import dev.xdark.clientapi.event.Event;
import dev.xdark.clientapi.event.EventBus;

/**
 * Fired at the start of a frame.
 */
public final class RenderTickPre extends Event {

    public static final EventBus<RenderTickPre> BUS = Event.bus(RenderTickPre.class);
}
