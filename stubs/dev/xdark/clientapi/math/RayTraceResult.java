// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.math;

import dev.xdark.clientapi.entity.Entity;
import dev.xdark.clientapi.util.EnumFacing;

/**
 * What a ray hit: a block (position and side), an entity, or nothing.
 */
public interface RayTraceResult {

    Type getType();

    /** The block hit, for BLOCK. */
    BlockPos getPos();

    /** The side hit, for BLOCK. */
    EnumFacing getHitSide();

    /** The entity hit, for ENTITY. */
    Entity getEntity();

    /**
     * What was hit.
     */
    enum Type {
        MISS, BLOCK, ENTITY
    }
}
