// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.world;

import dev.xdark.clientapi.block.state.BlockState;
import dev.xdark.clientapi.entity.Entity;
import dev.xdark.clientapi.entity.EntityLivingBase;

import java.util.List;

/**
 * The client world.
 */
public interface World {

    /** The entity with this id, or null. */
    Entity getEntity(int id);

    List<Entity> getLoadedEntityList();

    /** The block state at the floored coordinates. */
    BlockState getBlockState(double x, double y, double z);

    /** Creates a player-like living entity with this id and name in the world. */
    EntityLivingBase spawnPlayer(int entityId, String name, String skinUrl, String skinDigest, String skinType);

    void removeEntity(Entity entity);
}
