// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.block.state;

import dev.xdark.clientapi.block.Block;
import dev.xdark.clientapi.math.AxisAlignedBB;
import dev.xdark.clientapi.world.World;

/**
 * A block with its properties, at some place in the world.
 */
public interface BlockState {

    Block getBlock();

    /** The outline box local to the block. */
    AxisAlignedBB getBoundingBox(World world, int x, int y, int z);
}
