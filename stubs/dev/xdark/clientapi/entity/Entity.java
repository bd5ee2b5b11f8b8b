// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.entity;

import dev.xdark.clientapi.math.AxisAlignedBB;
import dev.xdark.clientapi.math.Vec3d;

/**
 * An entity in the world. Positions are the current tick's; prev and last are the previous tick's.
 */
public interface Entity {

    int getEntityId();

    double getX();

    double getY();

    double getZ();

    double getPrevX();

    double getPrevY();

    double getPrevZ();

    double getLastX();

    double getLastY();

    double getLastZ();

    AxisAlignedBB getEntityBoundingBox();

    /** Degrees. */
    float getRotationYaw();

    /** Degrees. */
    float getRotationPitch();

    float getPrevRotationYaw();

    float getPrevRotationPitch();

    Vec3d getLookVec();

    /** The entity that is drawn for this one; may be itself. */
    Entity getRenderingEntity();
}
