// Stand-in for GimbalKey of the aircraft maker's Mobile SDK 4: names a value of a gimbal. Each key-name constant holds its own name.
package dji.keysdk;

public class GimbalKey extends DJIKey {
    public static final String CONNECTION = "CONNECTION";
    public static final String ATTITUDE_IN_DEGREES = "ATTITUDE_IN_DEGREES";
    public static final String YAW_ANGLE_WITH_AIRCRAFT_IN_DEGREE = "YAW_ANGLE_WITH_AIRCRAFT_IN_DEGREE";
    public static final String ROLL_FINE_TUNE_IN_DEGREES = "ROLL_FINE_TUNE_IN_DEGREES";
    public static final String PITCH_FINE_TUNE_IN_DEGREES = "PITCH_FINE_TUNE_IN_DEGREES";
    public static final String YAW_FINE_TUNE_IN_DEGREES = "YAW_FINE_TUNE_IN_DEGREES";
    public static final String IS_ATTITUDE_RESET = "IS_ATTITUDE_RESET";
    public static final String IS_CALIBRATING = "IS_CALIBRATING";
    public static final String IS_CALIBRATION_SUCCESSFUL = "IS_CALIBRATION_SUCCESSFUL";
    public static final String IS_PITCH_AT_STOP = "IS_PITCH_AT_STOP";
    public static final String IS_ROLL_AT_STOP = "IS_ROLL_AT_STOP";
    public static final String IS_YAW_AT_STOP = "IS_YAW_AT_STOP";
    public static final String IS_GIMBAL_ON_TOP = "IS_GIMBAL_ON_TOP";
    public static final String IS_TESTING_BALANCE = "IS_TESTING_BALANCE";
    public static final String PITCH_TEST_RESULT = "PITCH_TEST_RESULT";
    public static final String ROLL_TEST_RESULT = "ROLL_TEST_RESULT";
    public static final String CALIBRATION_PROGRESS = "CALIBRATION_PROGRESS";
    public static final String STIFFNESS_SELF_TUNING_RESULT = "STIFFNESS_SELF_TUNING_RESULT";
    public static final String BALANCE_CHECK_RESULT = "BALANCE_CHECK_RESULT";
    public static final String CONCENTRICITY_CHECK_RESULT = "CONCENTRICITY_CHECK_RESULT";
    public static final String BALANCE_STATE = "BALANCE_STATE";
    public static final String IS_MOTOR_OVER_LOADED = "IS_MOTOR_OVER_LOADED";
    public static final String GIMBAL_ATTITUDE_SYNCHRONIZATION_ENABLED = "GIMBAL_ATTITUDE_SYNCHRONIZATION_ENABLED";
    public static final String IS_STUCK = "IS_STUCK";
    public static final String DISPLAY_NAME = "DISPLAY_NAME";

    private GimbalKey(String component, String subComponent, int index, String param) {
        super(component, subComponent, index, param);
    }

    public static GimbalKey create(String param) {
        return new GimbalKey("Gimbal", null, 0, param);
    }

    public static GimbalKey create(String param, int index) {
        return new GimbalKey("Gimbal", null, index, param);
    }
}
