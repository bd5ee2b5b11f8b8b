// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.event.lifecycle;

import dev.xdark.clientapi.event.Event;
import dev.xdark.clientapi.event.EventBus;

/**
 * Fired before each game tick.
 */
public final class GameTickPre extends Event {

    public static final EventBus<GameTickPre> BUS = Event.bus(GameTickPre.class);
}
