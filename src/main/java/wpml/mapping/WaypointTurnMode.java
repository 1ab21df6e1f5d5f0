/*
 * Three turn modes with their WPML strings, plus a bridge from WaypointTurnType:
 * getWaypointTurnModeByType matches constants by name, so names shared by the two enums must stay
 * the same.
 */
package wpml.mapping;

import java.util.HashMap;
import java.util.Map;

import wpml.utils.StringWpmlEnum;

/**
 * 转弯模式 waypointTurnMode
 */
public enum WaypointTurnMode implements StringWpmlEnum {
    /**
     * 到点停，曲率不连续
     */
    STOP_AND_TURN("toPointAndStopWithDiscontinuityCurvature"),

    /**
     * 协调转弯，不过点，提前转弯
     */
    STRAIGHT("coordinateTurn"),

    /**
     * 过点不停，曲率连续
     */
    SPLINE("toPointAndPassWithContinuityCurvature");

    public final String wpmlValue;

    public static final Map<String, WaypointTurnMode> map = new HashMap<>();

    static {
        for (WaypointTurnMode value : WaypointTurnMode.values()) {
            map.put(value.wpmlValue, value);
        }
    }

    WaypointTurnMode(String wpmlValue){
        this.wpmlValue = wpmlValue;
    }

    /**
     * 根据 waypointTurnType 同名获取 waypointTurnMode
     * @param type 转弯类型
     * @return waypointTurnMode，无同名项时为 null
     */
    public static WaypointTurnMode getWaypointTurnModeByType(WaypointTurnType type) {
        // Scans every constant and compares name(). For example, STRAIGHT returns STRAIGHT, whose
        // key is "coordinateTurn", and BANK_TURN matches nothing, so the result is null. A null
        // type throws NullPointerException at type.name().
        for (WaypointTurnMode value : WaypointTurnMode.values()) {
            if (value.name().equals(type.name())) {
                return value;
            }
        }
        return null;
    }

    @Override
    public String getKey() {
        return wpmlValue;
    }
}
