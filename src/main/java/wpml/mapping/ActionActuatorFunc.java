/*
 * Pairs each action function with the string that stands for it in WPML data and converts both
 * ways: getKey gives the string for writing, and the static map, filled once at class load, turns
 * a parsed string back into its constant.
 */
package wpml.mapping;

import java.util.HashMap;
import java.util.Map;

import wpml.utils.StringWpmlEnum;

/**
 * actionActuatorFunc 动作组功能
 */
public enum ActionActuatorFunc implements StringWpmlEnum {
    /**
     * 拍照
     */
    TAKE_PHOTO("takePhoto"),

    /**
     * 录制视频
     */
    START_RECORD("startRecord"),

    /**
     * 停止录制
     */
    STOP_RECORD("stopRecord"),

    /**
     * 对焦
     */
    FOCUS("focus"),

    /**
     * 变焦
     */
    ZOOM("zoom"),

    /**
     * 云台转动
     */
    GIMBAL_ROTATE("gimbalRotate"),

    /**
     * 旋转机头朝向
     */
    ROTATE_YAW("rotateYaw"),

    /**
     * 航线中悬停
     */
    HOVER("hover"),

    /**
     * 载荷校准
     */
    AIRCRAFT_CALIBRATION("aircraftCalibration"),

    /**
     * 点云录制
     */
    RECORD_POINT_CLOUD("recordPointCloud");

    public final String wpmlValue;

    /**
     * The static block below fills this map, and it has to come after this initializer in the
     * source, or the block would find the map still null; map.get on an unknown string returns
     * null.
     */
    public static final Map<String, ActionActuatorFunc> map = new HashMap<>();

    static {
        for (ActionActuatorFunc value : ActionActuatorFunc.values()) {
            map.put(value.wpmlValue, value);
        }
    }

    ActionActuatorFunc(String wpmlValue){
        this.wpmlValue = wpmlValue;
    }

    @Override
    public String getKey() {
        return wpmlValue;
    }
}
