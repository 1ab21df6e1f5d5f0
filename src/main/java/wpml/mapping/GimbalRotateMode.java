/*
 * Two gimbal rotation modes, relative and absolute, each paired with a WPML string that getKey
 * returns and the static map resolves in reverse.
 */
package wpml.mapping;

import java.util.HashMap;
import java.util.Map;

import wpml.utils.StringWpmlEnum;

/**
 * gimbalRotateMode 云台转动模式
 */
public enum GimbalRotateMode implements StringWpmlEnum {
    /**
     * 相对角度
     */
    RELATIVE_ANGLE("relativeAngle"),

    /**
     * 绝对角度
     */
    ABSOLUTE_ANGLE("absoluteAngle");

    public final String wpmlValue;

    /**
     * Holds both constants keyed by wpmlValue; for example, "absoluteAngle" gives ABSOLUTE_ANGLE,
     * and any other string gives null.
     */
    public static final Map<String, GimbalRotateMode> map = new HashMap<>();

    static {
        for (GimbalRotateMode value : GimbalRotateMode.values()) {
            map.put(value.wpmlValue, value);
        }
    }

    GimbalRotateMode(String wpmlValue){
        this.wpmlValue = wpmlValue;
    }

    @Override
    public String getKey() {
        return wpmlValue;
    }
}
