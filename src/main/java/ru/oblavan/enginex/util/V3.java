package ru.oblavan.enginex.util;

/**
 * Mutable vector of three doubles. Every operation changes this vector and returns it, so callers
 * clone first when the original must stay.
 */
public class V3 {

    /**
     * The player's interpolated position, updated in place before every frame.
     */
    public static final V3 playerPos = new V3();

    private double x;
    private double y;
    private double z;

    public V3() {
        this(0, 0, 0);
    }

    /**
     * z is 0.
     */
    public V3(double x, double y) {
        this(x, y, 0);
    }

    public V3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public V3 setX(double x) {
        this.x = x;
        return this;
    }

    public V3 setY(double y) {
        this.y = y;
        return this;
    }

    public V3 setZ(double z) {
        this.z = z;
        return this;
    }

    public V3 set(V3 other) {
        return set(other.x, other.y, other.z);
    }

    /**
     * All three components take the same value.
     */
    public V3 set(double value) {
        return set(value, value, value);
    }

    public V3 set(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public V3 add(V3 other) {
        return add(other.x, other.y, other.z);
    }

    /**
     * Adds the value to all three components.
     */
    public V3 add(double value) {
        return add(value, value, value);
    }

    public V3 add(double x, double y, double z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    public V3 subtract(V3 other) {
        return subtract(other.x, other.y, other.z);
    }

    /**
     * Subtracts the value from all three components.
     */
    public V3 subtract(double value) {
        return subtract(value, value, value);
    }

    public V3 subtract(double x, double y, double z) {
        this.x -= x;
        this.y -= y;
        this.z -= z;
        return this;
    }

    public V3 multiply(double factor) {
        this.x *= factor;
        this.y *= factor;
        this.z *= factor;
        return this;
    }

    /**
     * Component-wise: (1, 2, 3) times (2, 0.5, 0) gives (2, 1, 0).
     */
    public V3 multiply(V3 other) {
        this.x *= other.x;
        this.y *= other.y;
        this.z *= other.z;
        return this;
    }

    public V3 divide(double divisor) {
        this.x /= divisor;
        this.y /= divisor;
        this.z /= divisor;
        return this;
    }

    /**
     * Component-wise; a zero component of the divisor gives an infinite or NaN component.
     */
    public V3 divide(V3 other) {
        this.x /= other.x;
        this.y /= other.y;
        this.z /= other.z;
        return this;
    }

    public double squaredDistance(V3 other) {
        final double dx = x - other.x;
        final double dy = y - other.y;
        final double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distance(V3 other) {
        return Math.sqrt(squaredDistance(other));
    }

    public double getLength() {
        return Math.sqrt(x * x + y * y + z * z);
    }

    @Override
    public V3 clone() {
        return new V3(x, y, z);
    }
}
