/*
 * Two choices for handling link loss during a route, each tied to a WPML string that getKey
 * returns and the reverse lookup map reads back.
 */
package wpml.mapping;

import java.util.HashMap;
import java.util.Map;

import wpml.utils.StringWpmlEnum;

/**
 * 处理航线中失联exitOnRCLostType类型
 */
public enum ExitOnRcLostType implements StringWpmlEnum {
    /**
     * 继续执行航线
     */
    GO_CONTINUE("goContinue"),

    /**
     * 执行失控动作
     */
    EXECUTE_LOST_ACTION("executeLostAction");

    public final String wpmlValue;

    public static final Map<String, ExitOnRcLostType> map = new HashMap<>();

    static {
        // The map is filled here and not in the constructor because an enum constructor may not
        // touch the enum's non-constant static fields.
        for (ExitOnRcLostType value : ExitOnRcLostType.values()) {
            map.put(value.wpmlValue, value);
        }
    }

    ExitOnRcLostType(String wpmlValue){
        this.wpmlValue = wpmlValue;
    }

    @Override
    public String getKey() {
        return wpmlValue;
    }
}
