/*
 * Maps three height modes to their WPML strings in both directions, through getKey and the static
 * map.
 */
package wpml.mapping;

import java.util.HashMap;
import java.util.Map;

import wpml.utils.StringWpmlEnum;

/**
 * executeHeightMode 航点高度模式
 */
public enum ExecuteHeightMode implements StringWpmlEnum {
    /**
     * 相对地球椭球面
     */
    WGS84("WGS84"),

    /**
     * 相对起飞点高度
     */
    RelativeToStartPoint("relativeToStartPoint"),

    /**
     * 实时仿地飞行
     */
    RealTimeFollowSurface("realTimeFollowSurface");

    public final String wpmlValue;

    public static final Map<String, ExecuteHeightMode> map = new HashMap<>();

    static {
        // Lookup is case-sensitive, so "WGS84" is found but "wgs84" gives null. The constant names
        // mix styles, so use wpmlValue, not name(), for the string form.
        for (ExecuteHeightMode value : ExecuteHeightMode.values()) {
            map.put(value.wpmlValue, value);
        }
    }

    ExecuteHeightMode(String wpmlValue){
        this.wpmlValue = wpmlValue;
    }

    @Override
    public String getKey() {
        return wpmlValue;
    }
}
