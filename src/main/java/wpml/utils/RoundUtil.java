/*
 * Rounds optional decimal values to a fixed number of places for each kind of quantity. Null
 * passes through before the primitive helper would unbox it.
 */
package wpml.utils;

public final class RoundUtil {
    private RoundUtil() {}

    public static Double roundSpeed(Double speed) {
        if (speed == null) return null;
        return round(speed, 1);
    }

    public static Double roundDegrees(Double degrees) {
        if (degrees == null) return null;
        return round(degrees, 2);
    }

    public static Double roundHeight(Double height) {
        if (height == null) return null;
        return round(height, 1);
    }

    public static Double roundTriggerParam(Double triggerParam) {
        if (triggerParam == null) return null;
        return round(triggerParam, 3);
    }

    private static double round(double value, int numDecimals) {
        // Scales up, rounds to the nearest long with halves going up, then scales back. For
        // example, 2.25 to one place gives 22.5, then 23, then 2.3, while -2.25 gives -2.2.
        return Math.round(value * Math.pow(10, numDecimals)) / Math.pow(10, numDecimals);
    }
}
