/*
 * Integer helpers: clamp bounds a value to a checked range, and saturatedToInt narrows a long
 * without wrapping.
 */
package app.math;

import app.check.Preconditions;

public final class MathUtils extends MathBase {

    /**
     * Raises the value to min, then caps it at max: clamp(15, 0, 10) gives 10, and clamp(-3, 0,
     * 10) gives 0.
     */
    public static int clamp(int value, int min, int max) {
        Preconditions.checkArgument(min <= max, "min (%s) must be less than or equal to max (%s)", min, max);
        return Math.min(Math.max(value, min), max);
    }

    /**
     * 3000000000L returns Integer.MAX_VALUE, where a plain cast would give -1294967296.
     */
    public static int saturatedToInt(long value) {
        if (value > Integer.MAX_VALUE) return Integer.MAX_VALUE;
        if (value < Integer.MIN_VALUE) return Integer.MIN_VALUE;
        return (int) value;
    }
}
