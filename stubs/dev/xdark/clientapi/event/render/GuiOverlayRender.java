// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.event.render;

import dev.xdark.clientapi.event.Event;
import dev.xdark.clientapi.event.EventBus;

/**
 * Fired when the in-game overlay draws, in scaled GUI units.
 */
public final class GuiOverlayRender extends Event {

    public static final EventBus<GuiOverlayRender> BUS = Event.bus(GuiOverlayRender.class);
}
