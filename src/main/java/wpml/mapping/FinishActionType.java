/*
 * Four actions for the end of a route, each paired with its WPML string; getKey writes the string
 * and the static map reads it back.
 */
package wpml.mapping;

import java.util.HashMap;
import java.util.Map;

import wpml.utils.StringWpmlEnum;

/**
 * 航线完成后的动作
 * finishAction
 */
public enum FinishActionType implements StringWpmlEnum {
    /**
     * 返航
     */
    GO_HOME("goHome"),

    /**
     * 不执行动作
     */
    NO_ACTION("noAction"),

    /**
     * 自动降落
     */
    AUTO_LAND("autoLand"),

    /**
     * 返回第一航点
     */
    GO_TO_FIRST_WAYPOINT("gotoFirstWaypoint");

    public final String wpmlValue;

    public static final Map<String, FinishActionType> map = new HashMap<>();

    static {
        for (FinishActionType value : FinishActionType.values()) {
            // GO_TO_FIRST_WAYPOINT is stored under "gotoFirstWaypoint", so a reverse lookup needs
            // that exact spelling and case, not the constant name.
            map.put(value.wpmlValue, value);
        }
    }

    FinishActionType(String wpmlValue){
        this.wpmlValue = wpmlValue;
    }

    @Override
    public String getKey() {
        return wpmlValue;
    }
}
