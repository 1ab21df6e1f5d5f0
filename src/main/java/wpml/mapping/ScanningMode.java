/*
 * Three scanning modes, each with a WPML string that getKey returns and the static map resolves
 * back to the constant.
 */
package wpml.mapping;

import java.util.HashMap;
import java.util.Map;

import wpml.utils.StringWpmlEnum;

/**
 * scanningMode 激光点云扫描模式
 */
public enum ScanningMode implements StringWpmlEnum {
    REPETITIVE("repetitive"),
    REPETITIVE_PRO("repetitivePro"),
    NON_REPETITIVE("nonRepetitive");

    private final String wpmlValue;

    public static final Map<String, ScanningMode> map = new HashMap<>();

    static {
        // Builds the reverse lookup from the private wpmlValue; for example, "repetitivePro" gives
        // REPETITIVE_PRO, and an unlisted string gives null.
        for (ScanningMode mode : ScanningMode.values()) {
            map.put(mode.wpmlValue, mode);
        }
    }

    ScanningMode(String wpmlValue){
        this.wpmlValue = wpmlValue;
    }

    @Override
    public String getKey() {
        return wpmlValue;
    }
}
