/*
 * Four route template types, each tied to a WPML string that getKey writes and the static map
 * reads back into the constant.
 */
package wpml.mapping;

import java.util.HashMap;
import java.util.Map;

import wpml.utils.StringWpmlEnum;

/**
 * Kml当前航线模板的类型
 */
public enum TemplateType implements StringWpmlEnum {
    /**
     * 航点航线
     */
    WAYPOINT("waypoint"),

    /**
     * 二维航拍模板
     */
    MAPPING_2D("mapping2d"),

    /**
     * 三维航拍模板
     */
    MAPPING_3D("mapping3d"),

    /**
     * 航带飞行模板
     */
    MAPPING_STRIP("mappingStrip");

    /**
     * 航线类型
     */
    public final String wpmlValue;

    /**
     * Filled once in the static block below; for example, "mapping2d" gives MAPPING_2D, and the
     * lookup is case-sensitive, so "Mapping2d" gives null.
     */
    public static final Map<String, TemplateType> map = new HashMap<>();

    static {
        for (TemplateType value : TemplateType.values()) {
            map.put(value.wpmlValue, value);
        }
    }

    TemplateType(String wpmlValue){
        this.wpmlValue = wpmlValue;
    }

    @Override
    public String getKey() {
        return wpmlValue;
    }
}
