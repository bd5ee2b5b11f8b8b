// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.event.render;

import dev.xdark.clientapi.event.Event;
import dev.xdark.clientapi.event.EventBus;

/**
 * Fired after the world's entities are drawn; the modelview holds the camera rotation only.
 */
public final class EntitiesRenderPost extends Event {

    public static final EventBus<EntitiesRenderPost> BUS = Event.bus(EntitiesRenderPost.class);
}
