// Stand-in for BatteryKey of the aircraft maker's Mobile SDK 4: names a value of one of the aircraft's batteries. Each key-name constant holds its own name.
package dji.keysdk;

public class BatteryKey extends DJIKey {
    public static final String FULL_CHARGE_CAPACITY = "FULL_CHARGE_CAPACITY";
    public static final String CHARGE_REMAINING = "CHARGE_REMAINING";
    public static final String VOLTAGE = "VOLTAGE";
    public static final String CURRENT = "CURRENT";
    public static final String LIFETIME_REMAINING = "LIFETIME_REMAINING";
    public static final String CHARGE_REMAINING_IN_PERCENT = "CHARGE_REMAINING_IN_PERCENT";
    public static final String TEMPERATURE = "TEMPERATURE";
    public static final String NUMBER_OF_DISCHARGES = "NUMBER_OF_DISCHARGES";
    public static final String IS_IN_SINGLE_BATTERY_MODE = "IS_IN_SINGLE_BATTERY_MODE";
    public static final String IS_LOW_CELL_VOLTAGE_DETECTED = "IS_LOW_CELL_VOLTAGE_DETECTED";
    public static final String IS_BEING_CHARGED = "IS_BEING_CHARGED";
    public static final String IS_BATTERY_SELF_HEATING = "IS_BATTERY_SELF_HEATING";
    public static final String CONNECTION_STATE = "CONNECTION_STATE";
    public static final String CELL_VOLTAGE_LEVEL = "CELL_VOLTAGE_LEVEL";
    public static final String BATTERY_EMBED_OK = "BATTERY_EMBED_OK";

    private BatteryKey(String component, String subComponent, int index, String param) {
        super(component, subComponent, index, param);
    }

    public static BatteryKey create(String param) {
        return new BatteryKey("Battery", null, 0, param);
    }

    public static BatteryKey create(String param, int index) {
        return new BatteryKey("Battery", null, index, param);
    }
}
