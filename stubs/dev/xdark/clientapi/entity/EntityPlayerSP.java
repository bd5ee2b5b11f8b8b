// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.entity;

import dev.xdark.clientapi.math.RayTraceResult;
import dev.xdark.clientapi.world.World;

/**
 * The local player.
 */
public interface EntityPlayerSP extends EntityPlayer {

    World getWorld();

    /** What the player looks at within the distance; never null. */
    RayTraceResult rayTrace(double distance, float partialTicks);
}
