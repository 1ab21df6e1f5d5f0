/*
 * Five modes for controlling the aircraft heading along a route, each with a WPML string used by
 * getKey for output and by the static map for input.
 */
package wpml.mapping;

import java.util.HashMap;
import java.util.Map;

import wpml.utils.StringWpmlEnum;

/**
 * 控制朝向 waypointHeadingMode
 */
public enum WaypointHeadingMode implements StringWpmlEnum {
    /**
     * 飞机朝向跟随航线走向
     */
    FOLLOW_WAYLINE("followWayline"),

    /**
     * 手动控制飞机朝向
     */
    MANUALLY("manually"),

    /**
     * 锁定当前朝向
     */
    FIXED("fixed"),

    /**
     * 平滑过渡模式
     */
    SMOOTH_TRANSITION("smoothTransition"),

    /**
     * 朝向兴趣点
     */
    TOWARD_POI("towardPOI");

    public final String wpmlValue;

    public static final Map<String, WaypointHeadingMode> map = new HashMap<>();

    static {
        for (WaypointHeadingMode value : WaypointHeadingMode.values()) {
            // TOWARD_POI is stored under "towardPOI" with the upper-case POI, and because map
            // lookups are case-sensitive, "towardPoi" returns null.
            map.put(value.wpmlValue, value);
        }
    }

    WaypointHeadingMode(String wpmlValue){
        this.wpmlValue = wpmlValue;
    }

    @Override
    public String getKey() {
        return wpmlValue;
    }
}
