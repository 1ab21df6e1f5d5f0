/*
 * Lists three actions taken after the remote link is lost, each with the WPML string that getKey
 * returns and that the static map resolves back to the constant.
 */
package wpml.mapping;

import java.util.HashMap;
import java.util.Map;

import wpml.utils.StringWpmlEnum;

/**
 * executeRCLostActionType失控动作
 */
public enum ExecuteRcLostActionType implements StringWpmlEnum {
    /**
     * 失控后返航
     */
    GO_BACK("goBack"),

    /**
     * 失控后在当前位置降落
     */
    LANDING("landing"),

    /**
     * 失控后在当前位置悬停
     */
    HOVER("hover");

    public final String wpmlValue;

    /**
     * HOVER shares the string "hover" with ActionActuatorFunc.HOVER, but each enum keeps its own
     * map, so the two never collide.
     */
    public static final Map<String, ExecuteRcLostActionType> map = new HashMap<>();

    static {
        for (ExecuteRcLostActionType value : ExecuteRcLostActionType.values()) {
            map.put(value.wpmlValue, value);
        }
    }

    ExecuteRcLostActionType(String wpmlValue){
        this.wpmlValue = wpmlValue;
    }

    @Override
    public String getKey() {
        return wpmlValue;
    }
}
