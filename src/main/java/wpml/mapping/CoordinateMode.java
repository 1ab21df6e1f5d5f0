/*
 * Holds the single coordinate system, with no separate string field: the constant's own name is
 * its WPML key.
 */
package wpml.mapping;

import java.util.HashMap;
import java.util.Map;

import wpml.utils.StringWpmlEnum;

/**
 * coordinateMode 坐标系
 */
public enum CoordinateMode implements StringWpmlEnum {
    WGS84;

    public static final Map<String, CoordinateMode> map = new HashMap<>();

    static {
        for (CoordinateMode value : CoordinateMode.values()) {
            // Keys by name(), so the only entry is "WGS84", and renaming the constant changes the
            // key.
            map.put(value.name(), value);
        }
    }

    @Override
    public String getKey() {
        return name();
    }
}
