// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.util;

/**
 * A direction; only those something names.
 */
public enum EnumFacing {
    UP(Axis.Y, AxisDirection.POSITIVE),
    NORTH(Axis.Z, AxisDirection.NEGATIVE),
    SOUTH(Axis.Z, AxisDirection.POSITIVE),
    WEST(Axis.X, AxisDirection.NEGATIVE),
    EAST(Axis.X, AxisDirection.POSITIVE);

    private final Axis axis;
    private final AxisDirection axisDirection;

    EnumFacing(Axis axis, AxisDirection axisDirection) {
        this.axis = axis;
        this.axisDirection = axisDirection;
    }

    public Axis getAxis() {
        return axis;
    }

    public AxisDirection getAxisDirection() {
        return axisDirection;
    }

    /**
     * A coordinate axis.
     */
    public enum Axis {
        X, Y, Z
    }

    /**
     * The sign along an axis.
     */
    public enum AxisDirection {
        POSITIVE, NEGATIVE
    }
}
