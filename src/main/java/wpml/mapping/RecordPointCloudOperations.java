/*
 * Start and stop operations for point cloud recording, each with a WPML string that getKey returns
 * and the static map resolves.
 */
package wpml.mapping;

import java.util.HashMap;
import java.util.Map;

import wpml.utils.StringWpmlEnum;

/**
 * recordPointCloudOperations 激光点云录制
 */
public enum RecordPointCloudOperations implements StringWpmlEnum {
    /**
     * 开始点云录制
     */
    START_RECORD("startRecord"),

    /**
     * 停止点云录制
     */
    STOP_RECORD("stopRecord");

    public final String wpmlValue;

    /**
     * "startRecord" and "stopRecord" are also ActionActuatorFunc keys, but the maps are separate,
     * so a lookup here always returns a constant of this enum.
     */
    public static final Map<String, RecordPointCloudOperations> map = new HashMap<>();

    static {
        for (RecordPointCloudOperations value : RecordPointCloudOperations.values()) {
            map.put(value.wpmlValue, value);
        }
    }

    RecordPointCloudOperations(String wpmlValue){
        this.wpmlValue = wpmlValue;
    }

    @Override
    public String getKey() {
        return wpmlValue;
    }
}
