package ru.oblavan.wada.util;

import dev.xdark.clientapi.math.Vec3d;

import ru.oblavan.enginex.util.V3;

/**
 * Immutable box in world coordinates with a segment test. The constructors sort each axis,
 * so the corners may be given in any order.
 */
public final class AxisAlignedBB {
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AxisAlignedBB(V3 min, V3 max) {
        this(min.getX(), min.getY(), min.getZ(), max.getX(), max.getY(), max.getZ());
    }

    public AxisAlignedBB(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2);
        minY = Math.min(y1, y2);
        minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2);
        maxY = Math.max(y1, y2);
        maxZ = Math.max(z1, z2);
    }

    /**
     * True when the segment from "from" to "to" touches the box, ends included (slab test). A
     * segment lying outside a slab it runs parallel to never hits.
     */
    public boolean calculateIntercept(Vec3d from, Vec3d to) {
        final double[] start = {from.getX(), from.getY(), from.getZ()};
        final double[] delta = {to.getX() - start[0], to.getY() - start[1], to.getZ() - start[2]};
        final double[] min = {minX, minY, minZ};
        final double[] max = {maxX, maxY, maxZ};
        // The part of the segment inside the box, as fractions 0..1 of its length.
        double enter = 0D;
        double exit = 1D;
        for (int i = 0; i < 3; i++) {
            if (delta[i] == 0D) {
                if (start[i] < min[i] || start[i] > max[i]) return false;
                continue;
            }
            final double t1 = (min[i] - start[i]) / delta[i];
            final double t2 = (max[i] - start[i]) / delta[i];
            enter = Math.max(enter, Math.min(t1, t2));
            exit = Math.min(exit, Math.max(t1, t2));
            if (enter > exit) return false;
        }
        return true;
    }
}
