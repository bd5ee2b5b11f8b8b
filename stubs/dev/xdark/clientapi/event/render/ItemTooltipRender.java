// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.event.render;

import dev.xdark.clientapi.event.Event;
import dev.xdark.clientapi.event.EventBus;

/**
 * Fired when an item tooltip draws.
 */
public final class ItemTooltipRender extends Event {

    public static final EventBus<ItemTooltipRender> BUS = Event.bus(ItemTooltipRender.class);
}
