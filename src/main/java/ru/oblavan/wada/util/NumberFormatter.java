package ru.oblavan.wada.util;

/**
 * Short number labels: whole numbers below a thousand, then thousands ("К") and millions ("М")
 * with one decimal, e.g. 15, 1.5К, 2К, 2.3М.
 */
public final class NumberFormatter {

    private NumberFormatter() {
    }

    /**
     * The decimal is cut, not rounded, as ItemRender cuts thousands: 1999 gives "1.9К". A ".0"
     * is dropped.
     */
    public static String formatLargeNumber(double number) {
        if (number < 1000D) return String.valueOf((long) number);
        if (number < 1000000D) return withTenths(number, 100D) + "К";
        return withTenths(number, 100000D) + "М";
    }

    /**
     * Dividing by a tenth of the unit keeps whole inputs exact, e.g. 2300000 / 100000 = 23.
     */
    private static String withTenths(double number, double tenth) {
        final long tenths = (long) Math.floor(number / tenth);
        return tenths % 10 == 0 ? String.valueOf(tenths / 10) : (tenths / 10) + "." + (tenths % 10);
    }
}
