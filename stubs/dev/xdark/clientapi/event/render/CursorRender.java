// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.event.render;

import dev.xdark.clientapi.event.CancellableEvent;
import dev.xdark.clientapi.event.Event;
import dev.xdark.clientapi.event.EventBus;

/**
 * Fired before the crosshair draws; cancelling hides it.
 */
public final class CursorRender extends CancellableEvent {

    public static final EventBus<CursorRender> BUS = Event.bus(CursorRender.class);
}
