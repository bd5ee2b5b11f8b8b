// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.renderer.culling;

import dev.xdark.clientapi.math.AxisAlignedBB;

/**
 * The view frustum.
 */
public interface Camera {

    /** Whether the box (in world coordinates) can be seen. */
    boolean isBoundingBoxInFrustum(AxisAlignedBB box);
}
