// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.event.render;

import dev.xdark.clientapi.event.Event;
import dev.xdark.clientapi.event.EventBus;

/**
 * Fired in the world pass; the modelview holds the camera rotation only.
 */
public final class RenderPass extends Event {

    public static final EventBus<RenderPass> BUS = Event.bus(RenderPass.class);
}
