/*
 * Pairs the two rotation directions with their WPML strings, read out through getKey and resolved
 * back through the static map.
 */
package wpml.mapping;

import java.util.HashMap;
import java.util.Map;

import wpml.utils.StringWpmlEnum;

/**
 * aircraftPathMode 飞行器旋转方向
 */
public enum AircraftPathMode implements StringWpmlEnum {
    /**
     * 顺时针
     */
    CLOCKWISE("clockwise"),

    /**
     * 逆时针
     */
    COUNTER_CLOCKWISE("counterClockwise");

    public final String wpmlValue;

    public static final Map<String, AircraftPathMode> map = new HashMap<>();

    static {
        // Runs once at class initialization, after the map field is set, adding one entry per
        // constant in declaration order.
        for (AircraftPathMode value : AircraftPathMode.values()) {
            map.put(value.wpmlValue, value);
        }
    }

    AircraftPathMode(String wpmlValue){
        this.wpmlValue = wpmlValue;
    }

    @Override
    public String getKey() {
        return wpmlValue;
    }
}
