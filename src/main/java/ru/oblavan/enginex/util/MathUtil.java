package ru.oblavan.enginex.util;

public final class MathUtil {

    /**
     * t 0 gives from, 1 gives to; t is not clamped. from equal to to gives from exactly.
     */
    public static double lerp(double from, double to, double t) {
        return from + (to - from) * t;
    }
}
