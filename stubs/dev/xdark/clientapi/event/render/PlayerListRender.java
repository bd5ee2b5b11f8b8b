// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.event.render;

import dev.xdark.clientapi.event.Event;
import dev.xdark.clientapi.event.EventBus;

/**
 * Fired when the player list (Tab) draws, in scaled GUI units.
 */
public final class PlayerListRender extends Event {

    public static final EventBus<PlayerListRender> BUS = Event.bus(PlayerListRender.class);
}
