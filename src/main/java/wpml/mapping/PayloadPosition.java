/*
 * Three payload mount positions keyed by int: getKey boxes the value to Integer, and the
 * Integer-keyed map resolves it back to the constant.
 */
package wpml.mapping;

import java.util.HashMap;
import java.util.Map;

import wpml.utils.IntegerWpmlEnum;

/**
 * payloadPosition 负载挂载位置
 */
public enum PayloadPosition implements IntegerWpmlEnum {
    /**
     * 挂载位 0
     */
    MOUNT_0(0),

    /**
     * 挂载位 1
     */
    MOUNT_1(1),

    /**
     * 挂载位 2
     */
    MOUNT_2(2);

    public final int wpmlValue;

    /**
     * Autoboxing lets map.get(1) return MOUNT_1; a position such as 3, which no constant holds,
     * returns null.
     */
    public static final Map<Integer, PayloadPosition> map = new HashMap<>();

    static {
        for (PayloadPosition value : PayloadPosition.values()) {
            map.put(value.wpmlValue, value);
        }
    }

    PayloadPosition(int wpmlValue){
        this.wpmlValue = wpmlValue;
    }

    @Override
    public Integer getKey() {
        return wpmlValue;
    }
}
