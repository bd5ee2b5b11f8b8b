// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.event.render;

import dev.xdark.clientapi.event.Event;
import dev.xdark.clientapi.event.EventBus;

/**
 * Fired at the end of a frame, after screens have drawn, in scaled GUI units.
 */
public final class RenderTickPost extends Event {

    public static final EventBus<RenderTickPost> BUS = Event.bus(RenderTickPost.class);
}
