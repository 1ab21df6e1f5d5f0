/*
 * Three ways the heading can turn between waypoints, each tied to a WPML string that getKey gives
 * and the static map turns back into the constant.
 */
package wpml.mapping;

import java.util.HashMap;
import java.util.Map;

import wpml.utils.StringWpmlEnum;

/**
 * waypointHeadingPathMode 航向转角方式
 */
public enum WaypointHeadingPathMode implements StringWpmlEnum {
    /**
     * 顺时针旋转
     */
    CLOCKWISE("clockwise"),

    /**
     * 逆时针旋转
     */
    COUNTER_CLOCKWISE("counterClockwise"),

    /**
     * Stored under "followBadArc", so reverse lookups must use that exact string.
     */
    FOLLOW_BAD_ARC("followBadArc");

    public final String wpmlValue;

    public static final Map<String, WaypointHeadingPathMode> map = new HashMap<>();

    static {
        for (WaypointHeadingPathMode value : WaypointHeadingPathMode.values()) {
            map.put(value.wpmlValue, value);
        }
    }

    WaypointHeadingPathMode(String wpmlValue){
        this.wpmlValue = wpmlValue;
    }

    @Override
    public String getKey() {
        return wpmlValue;
    }
}
