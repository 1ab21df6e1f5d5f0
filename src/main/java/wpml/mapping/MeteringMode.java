package wpml.mapping;

import java.util.HashMap;
import java.util.Map;

import wpml.utils.StringWpmlEnum;

/**
 * meteringMode 测光模式
 */
public enum MeteringMode implements StringWpmlEnum {
    /**
     * Two metering modes with the WPML strings that getKey gives and the static map resolves back.
     */
    AVERAGE("average"),
    SPOT("spot");

    /**
     * Private, so code outside this enum reads the string only through getKey.
     */
    private final String wpmlValue;

    public static final Map<String, MeteringMode> map = new HashMap<>();

    static {
        for (MeteringMode mode : MeteringMode.values()) {
            map.put(mode.wpmlValue, mode);
        }
    }

    MeteringMode(String wpmlValue){
        this.wpmlValue = wpmlValue;
    }

    @Override
    public String getKey() {
        return wpmlValue;
    }
}
