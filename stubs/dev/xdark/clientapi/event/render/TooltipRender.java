// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.event.render;

import dev.xdark.clientapi.event.Event;
import dev.xdark.clientapi.event.EventBus;

/**
 * Fired when a tooltip draws.
 */
public final class TooltipRender extends Event {

    public static final EventBus<TooltipRender> BUS = Event.bus(TooltipRender.class);
}
