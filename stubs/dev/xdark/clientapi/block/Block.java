// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.block;

import dev.xdark.clientapi.block.state.BlockState;
import dev.xdark.clientapi.math.AxisAlignedBB;
import dev.xdark.clientapi.world.World;

/**
 * A kind of block; the well-known ones are in {@link Blocks}.
 */
public interface Block {

    /** The box local to the block that stops movement. */
    AxisAlignedBB getCollisionBoundingBox(BlockState state, World world, int x, int y, int z);
}
