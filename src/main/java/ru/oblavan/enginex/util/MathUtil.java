package ru.oblavan.enginex.util;

public final class MathUtil {

    /**
     * t 0 gives from, 1 gives to; t above 1 is limited to 1, so the result never passes to (a
     * slow frame's large step lands on the target). from equal to to gives from exactly.
     */
    public static double lerp(double from, double to, double t) {
        return from + (to - from) * Math.min(t, 1);
    }
}
