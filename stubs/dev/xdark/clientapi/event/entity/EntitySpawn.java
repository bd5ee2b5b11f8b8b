// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.event.entity;

import dev.xdark.clientapi.entity.Entity;
import dev.xdark.clientapi.event.Event;
import dev.xdark.clientapi.event.EventBus;

/**
 * Fired when an entity joins the client world.
 */
public final class EntitySpawn extends Event {

    public static final EventBus<EntitySpawn> BUS = Event.bus(EntitySpawn.class);

    private final Entity entity;

    public EntitySpawn(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }
}
