// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.event.lifecycle;

import dev.xdark.clientapi.event.Event;
import dev.xdark.clientapi.event.EventBus;

/**
 * Fired after each game tick.
 */
public final class GameTickPost extends Event {

    public static final EventBus<GameTickPost> BUS = Event.bus(GameTickPost.class);
}
