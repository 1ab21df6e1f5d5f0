/*
 * Two gimbal pitch control modes, each bound to a WPML string; getKey gives the string and the
 * static map turns it back into the constant.
 */
package wpml.mapping;

import java.util.HashMap;
import java.util.Map;

import wpml.utils.StringWpmlEnum;

public enum GimbalPitchMode implements StringWpmlEnum {
    /**
     * 手动控制云台俯仰角
     */
    MANUAL("manual"),

    /**
     * 使用航点参数
     */
    USE_POINT("usePointSetting");

    public final String wpmlValue;

    public static final Map<String, GimbalPitchMode> map = new HashMap<>();

    static {
        for (GimbalPitchMode value : GimbalPitchMode.values()) {
            // USE_POINT is keyed by "usePointSetting", not by its constant name, so looking up
            // "usePoint" gives null.
            map.put(value.wpmlValue, value);
        }
    }

    GimbalPitchMode(String wpmlValue){
        this.wpmlValue = wpmlValue;
    }

    @Override
    public String getKey() {
        return wpmlValue;
    }
}
