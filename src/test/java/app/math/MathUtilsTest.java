/*
 * Pins MathUtils.clamp to return the value itself, the lower bound or the upper bound, and to
 * throw when min is above max, with both bounds in the exact message; saturatedToInt must cap
 * longs beyond either int limit and pass smaller ones through unchanged.
 */
package app.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class MathUtilsTest {

    @Test
    public void clampKeepsValuesInRangeAndRejectsInvertedRange() {
        assertEquals(5, MathUtils.clamp(5, 1, 10));
        assertEquals(1, MathUtils.clamp(-3, 1, 10));
        assertEquals(10, MathUtils.clamp(42, 1, 10));
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> MathUtils.clamp(1, 10, 2));
        assertEquals("min (10) must be less than or equal to max (2)", e.getMessage());
    }

    @Test
    public void saturatedToIntPinsAtTheIntLimits() {
        assertEquals(Integer.MAX_VALUE, MathUtils.saturatedToInt(3000000000L));
        assertEquals(Integer.MIN_VALUE, MathUtils.saturatedToInt(-3000000000L));
        assertEquals(-7, MathUtils.saturatedToInt(-7L));
    }
}
