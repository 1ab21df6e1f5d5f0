/*
 * Wraps an angle into the range -180 to 180 inclusive by adding or subtracting 360 until it fits.
 * For example, 540 gives 180 and -190 gives 170.
 */
package wpml.utils;

public final class WpmlMathUtil {
    private WpmlMathUtil() {}

    public static double toPlusMinus180(double degrees) {
        if (degrees > 180)
            return toPlusMinus180(degrees - 360);
        if (degrees < -180)
            return toPlusMinus180(degrees + 360);
        return degrees;
    }
}
