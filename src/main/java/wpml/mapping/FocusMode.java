/*
 * Two focus modes with the WPML strings that getKey returns and the static map looks up in
 * reverse.
 */
package wpml.mapping;

import java.util.HashMap;
import java.util.Map;

import wpml.utils.StringWpmlEnum;

/**
 * focusMode 对焦模式
 */
public enum FocusMode implements StringWpmlEnum {
    FIRST_POINT("firstPoint"),
    CUSTOM("custom");

    /**
     * The field is private, so from outside this enum getKey is the only way to read the string.
     */
    private final String wpmlValue;

    public static final Map<String, FocusMode> map = new HashMap<>();

    static {
        for (FocusMode value : FocusMode.values()) {
            map.put(value.wpmlValue, value);
        }
    }

    FocusMode(String wpmlValue){
        this.wpmlValue = wpmlValue;
    }

    @Override
    public String getKey() {
        return wpmlValue;
    }
}
