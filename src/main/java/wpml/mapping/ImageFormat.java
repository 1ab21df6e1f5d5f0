/*
 * Five image formats, each with the string that getKey returns; the static map turns that string
 * back into the constant.
 */
package wpml.mapping;

import java.util.HashMap;
import java.util.Map;

import wpml.utils.StringWpmlEnum;

/**
 * imageFormat 图像格式
 */
public enum ImageFormat implements StringWpmlEnum {
    WIDE("wide"),
    ZOOM("zoom"),
    IR("ir"),
    /**
     * This key uses an underscore, "narrow_band", unlike the camel-case keys of the other enums
     * here, and lookups must match it exactly.
     */
    NARROW_BAND("narrow_band"),
    VISIBLE("visable");

    private final String wpmlValue;

    public static final Map<String, ImageFormat> map = new HashMap<>();

    static {
        for (ImageFormat format : ImageFormat.values()) {
            map.put(format.wpmlValue, format);
        }
    }

    ImageFormat(String wpmlValue){
        this.wpmlValue = wpmlValue;
    }

    @Override
    public String getKey() {
        return wpmlValue;
    }
}
