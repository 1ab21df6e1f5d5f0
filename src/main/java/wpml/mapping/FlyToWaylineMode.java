/*
 * Two ways of flying to the first waypoint, each with a WPML string that getKey returns and the
 * static map turns back into the constant.
 */
package wpml.mapping;

import java.util.HashMap;
import java.util.Map;

import wpml.utils.StringWpmlEnum;

/**
 * flyToWaylineMode 飞向首航点模式
 */
public enum FlyToWaylineMode implements StringWpmlEnum {
    /**
     * 安全模式
     */
    SAFELY("safely"),

    /**
     * 倾斜飞行模式
     */
    POINT_TO_POINT("pointToPoint");

    public final String wpmlValue;

    public static final Map<String, FlyToWaylineMode> map = new HashMap<>();

    static {
        // For example, map.get("pointToPoint") returns POINT_TO_POINT, while map.get(null) returns
        // null because no entry has a null key.
        for (FlyToWaylineMode value : FlyToWaylineMode.values()) {
            map.put(value.wpmlValue, value);
        }
    }

    FlyToWaylineMode(String wpmlValue){
        this.wpmlValue = wpmlValue;
    }

    @Override
    public String getKey() {
        return wpmlValue;
    }
}
