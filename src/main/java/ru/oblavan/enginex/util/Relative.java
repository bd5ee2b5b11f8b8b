package ru.oblavan.enginex.util;

/**
 * Anchor points as fractions of a size, with y growing downward: TOP is (0.5, 0) and BOTTOM is
 * (0.5, 1).
 */
public enum Relative {
    TOP_LEFT(0, 0),
    TOP(0.5, 0),
    LEFT(0, 0.5),
    CENTER(0.5, 0.5),
    RIGHT(1, 0.5),
    BOTTOM_LEFT(0, 1),
    BOTTOM(0.5, 1),
    BOTTOM_RIGHT(1, 1);

    private final double x;
    private final double y;

    Relative(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * A new vector of the fractions, z 0, so callers may change it.
     */
    public V3 V3() {
        return new V3(x, y);
    }
}
