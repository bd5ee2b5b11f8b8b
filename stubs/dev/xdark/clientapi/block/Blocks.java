// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.block;

import dev.xdark.clientapi.block.state.BlockState;
import dev.xdark.clientapi.math.AxisAlignedBB;
import dev.xdark.clientapi.world.World;

/**
 * The well-known blocks, compared by identity.
 */
public final class Blocks {

    /** No collision box. */
    public static final Block AIR = new Named("air", null);
    /** No collision box. */
    public static final Block WATER = new Named("water", null);
    /** A full cube. */
    public static final Block BARRIER = new Named("barrier", new AxisAlignedBB(0, 0, 0, 1, 1, 1));

    private Blocks() {
    }

    private static final class Named implements Block {

        private final String name;
        private final AxisAlignedBB box;

        Named(String name, AxisAlignedBB box) {
            this.name = name;
            this.box = box;
        }

        @Override
        public AxisAlignedBB getCollisionBoundingBox(BlockState state, World world, int x, int y, int z) {
            return box;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
