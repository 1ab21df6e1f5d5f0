/*
 * Three height references, each tied to a WPML string used for output through getKey and for input
 * through the static map.
 */
package wpml.mapping;

import java.util.HashMap;
import java.util.Map;

import wpml.utils.StringWpmlEnum;

/**
 * heightMode 高度模式
 */
public enum HeightMode implements StringWpmlEnum {
    /**
     * 使用EGM96海拔高度
     */
    EGM96("EGM96"),

    /**
     * 使用相对起飞点的高度
     */
    RTSP("relativeToStartPoint"),

    /**
     * 使用相对地面的高度
     */
    AGL("aboveGroundLevel");

    public final String wpmlValue;

    public static final Map<String, HeightMode> map = new HashMap<>();

    static {
        for (HeightMode value : HeightMode.values()) {
            // RTSP goes in under "relativeToStartPoint" and AGL under "aboveGroundLevel", while
            // EGM96's key matches its name.
            map.put(value.wpmlValue, value);
        }
    }

    HeightMode(String wpmlValue){
        this.wpmlValue = wpmlValue;
    }

    @Override
    public String getKey() {
        return wpmlValue;
    }
}
