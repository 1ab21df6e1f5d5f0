// Stand-in for DJIDiagnostics of the aircraft maker's Mobile SDK 4: one diagnostic message of the
// product, such as a health-management entry.
package dji.sdk.base;

import dji.common.healthmanager.DeviceHealthInformation;

import java.util.List;

/**
 * The SDK class also offers getReason and getSolution, but this stub stores the reason and
 * solution and gives no getter for either.
 */
public class DJIDiagnostics {
    private final DJIDiagnosticsType type;
    private final int code;
    private final int subCode;
    private final String reason;
    private final String solution;
    private final int componentIndex;
    private final DeviceHealthInformation healthInformation;

    public DJIDiagnostics(DJIDiagnosticsType type, int code, int subCode, String reason, String solution,
                          int componentIndex, DeviceHealthInformation healthInformation) {
        this.type = type;
        this.code = code;
        this.subCode = subCode;
        this.reason = reason;
        this.solution = solution;
        this.componentIndex = componentIndex;
        this.healthInformation = healthInformation;
    }

    public DJIDiagnosticsType getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    public DeviceHealthInformation getHealthInformation() {
        return healthInformation;
    }

    public enum DJIDiagnosticsType {
        AIR1860, BATTERY, CAMERA, CENTER_BOARD, ON_SCREEN_DISPLAY, FLIGHT_CONTROLLER, GIMBAL, LIGHTBRIDGE,
        REMOTE_CONTROLLER, VISION, RTK, DEVICE_HEALTH_INFORMATION, PRODUCT, OTHER
    }

    public interface DiagnosticsInformationCallback {
        void onUpdate(List<DJIDiagnostics> diagnostics);
    }
}
