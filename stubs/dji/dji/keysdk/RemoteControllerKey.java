// Stand-in for RemoteControllerKey of the aircraft maker's Mobile SDK 4: names a value of the remote controller. Each key-name constant holds its own name.
package dji.keysdk;

public class RemoteControllerKey extends DJIKey {
    public static final String DISPLAY_NAME = "DISPLAY_NAME";
    public static final String SERIAL_NUMBER = "SERIAL_NUMBER";
    public static final String LEFT_STICK_VALUE = "LEFT_STICK_VALUE";
    public static final String RIGHT_STICK_VALUE = "RIGHT_STICK_VALUE";
    public static final String RIGHT_DIAL = "RIGHT_DIAL";
    public static final String FLIGHT_MODE_SWITCH_POSITION = "FLIGHT_MODE_SWITCH_POSITION";
    public static final String GO_HOME_BUTTON = "GO_HOME_BUTTON";
    public static final String RECORD_BUTTON = "RECORD_BUTTON";
    public static final String SHUTTER_BUTTON = "SHUTTER_BUTTON";
    public static final String CUSTOM_BUTTON_1 = "CUSTOM_BUTTON_1";
    public static final String CUSTOM_BUTTON_2 = "CUSTOM_BUTTON_2";
    public static final String PAUSE_BUTTON = "PAUSE_BUTTON";
    public static final String PLAYBACK_BUTTON = "PLAYBACK_BUTTON";
    public static final String FIVE_D_BUTTON = "FIVE_D_BUTTON";
    public static final String GPS_DATA = "GPS_DATA";
    public static final String BATTERY_STATE = "BATTERY_STATE";
    public static final String IS_CHARGE_REMAINING_LOW = "IS_CHARGE_REMAINING_LOW";
    public static final String FOCUS_CONTROLLER_IS_WORKING = "FOCUS_CONTROLLER_IS_WORKING";
    public static final String FOCUS_CONTROLLER_CONTROL_TYPE = "FOCUS_CONTROLLER_CONTROL_TYPE";
    public static final String FOCUS_CONTROLLER_DIRECTION = "FOCUS_CONTROLLER_DIRECTION";
    public static final String MODE = "MODE";
    public static final String IS_MASTER_SLAVE_MODE_SUPPORTED = "IS_MASTER_SLAVE_MODE_SUPPORTED";
    public static final String MULTI_RC_LOST_NOTICE = "MULTI_RC_LOST_NOTICE";
    public static final String MULTI_RC_RCS_COUNT = "MULTI_RC_RCS_COUNT";
    public static final String MULTI_RC_APPS_COUNT = "MULTI_RC_APPS_COUNT";
    public static final String MULTI_RC_RCS_ONLINE_STATE = "MULTI_RC_RCS_ONLINE_STATE";
    public static final String MULTI_RC_APPS_ONLINE_STATE = "MULTI_RC_APPS_ONLINE_STATE";
    public static final String MULTI_RC_GIMBALS_CONTROL_AUTH_OWNER = "MULTI_RC_GIMBALS_CONTROL_AUTH_OWNER";
    public static final String MASTER_SLAVE_STATE = "MASTER_SLAVE_STATE";
    public static final String BUTTON_EVENT_OF_PROFESSIONAL_RC = "BUTTON_EVENT_OF_PROFESSIONAL_RC";
    public static final String CONTROLLING_GIMBAL_INDEX = "CONTROLLING_GIMBAL_INDEX";
    public static final String RTK_CHANNEL_ENABLE = "RTK_CHANNEL_ENABLE";
    public static final String MULTI_DEVICES_PAIRING_STATE = "MULTI_DEVICES_PAIRING_STATE";
    public static final String SHUTTER_BUTTON_BINDING_ENABLED = "SHUTTER_BUTTON_BINDING_ENABLED";
    public static final String RECORD_BUTTON_BINDING_ENABLED = "RECORD_BUTTON_BINDING_ENABLED";
    public static final String RC_INDEX = "RC_INDEX";

    private RemoteControllerKey(String component, String subComponent, int index, String param) {
        super(component, subComponent, index, param);
    }

    public static RemoteControllerKey create(String param) {
        return new RemoteControllerKey("RemoteController", null, 0, param);
    }
}
