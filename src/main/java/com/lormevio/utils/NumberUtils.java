package com.lormevio.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number texts are read as plain decimals ("12", "-1.5", ".5", "1e3"); "NaN", "Infinity", hex and
 * the Java suffixes "1d"/"1f" are not numbers here.
 */
public final class NumberUtils {

    /**
     * The value of s, surrounding blanks ignored; null when s is null or not a number.
     */
    public static Double toDouble(String s) {
        if (s == null) {
            return null;
        }
        try {
            return new BigDecimal(s.trim()).doubleValue();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The value of s; 0 when s is null or not a number.
     */
    public static double parseDouble(String s) {
        Double v = toDouble(s);
        return v == null ? 0 : v;
    }

    /**
     * A payout or insure price text from the rate config; 0 when it is not a number.
     */
    public static double parsePrice(String s) {
        return parseDouble(s);
    }

    /**
     * One dot-separated part of a version ("12"); -1 when it is not a whole number.
     */
    public static int parseVersion(String s) {
        return parseIndex(s, -1);
    }

    /**
     * A stored option index ("2"); fallback when it is null or not a whole number.
     */
    public static int parseIndex(String s, int fallback) {
        if (s == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Rounded half up to digits decimals, no grouping: formatMoney(4000, 0) is "4000",
     * formatMoney(2090.5, 0) is "2091", formatMoney(12.5, 2) is "12.50".
     */
    public static String formatMoney(double v, int digits) {
        return BigDecimal.valueOf(v).setScale(digits, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * A row price, in the same form as formatMoney.
     */
    public static String formatPrice(double v, int digits) {
        return formatMoney(v, digits);
    }

    /**
     * Rounded half up to at most digits decimals, trailing zeros dropped, so the text fits the price
     * field and reads back as the same price: 150000 gives "150000", 12.5 gives "12.5".
     */
    public static String formatDecimal(double v, int digits) {
        return stripZeros(BigDecimal.valueOf(v).setScale(digits, RoundingMode.HALF_UP));
    }

    /**
     * A short payout label: from 10000 up in 万 (50000 gives "5万", 1000000 "100万", 15000 "1.5万"),
     * below that the plain amount (2000 gives "2000").
     */
    public static String formatAmount(double v) {
        if (v >= 10000) {
            return stripZeros(BigDecimal.valueOf(v).divide(BigDecimal.valueOf(10000))) + "万";
        }
        return stripZeros(BigDecimal.valueOf(v));
    }

    private static String stripZeros(BigDecimal d) {
        // Some runtimes' stripTrailingZeros leave a zero as "0.00", so zero is written out here.
        return d.signum() == 0 ? "0" : d.stripTrailingZeros().toPlainString();
    }
}
