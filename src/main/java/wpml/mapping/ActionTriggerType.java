/*
 * Names the three ways an action can be triggered, each tied to its WPML string; getKey writes the
 * string out and the static map reads it back into the constant.
 */
package wpml.mapping;

import java.util.HashMap;
import java.util.Map;

import wpml.utils.StringWpmlEnum;

/**
 * actionTriggerType 动作触发类型
 */
public enum ActionTriggerType implements StringWpmlEnum {
    /**
     * 到达航点就执行动作
     */
    REACH_POINT("reachPoint"),

    /**
     * 均匀时间间隔执行动作
     */
    MULTIPLE_TIMING("multipleTiming"),

    /**
     * 均匀距离间隔执行动作
     */
    MULTIPLE_DISTANCE("multipleDistance");

    public final String wpmlValue;

    /**
     * Keyed by wpmlValue; the three strings differ, so no entry overwrites another, and a string
     * not listed maps to null.
     */
    public static final Map<String, ActionTriggerType> map = new HashMap<>();

    static {
        for (ActionTriggerType value : ActionTriggerType.values()) {
            map.put(value.wpmlValue, value);
        }
    }

    ActionTriggerType(String wpmlValue){
        this.wpmlValue = wpmlValue;
    }

    @Override
    public String getKey() {
        return wpmlValue;
    }
}
