// Stand-in for DJISDKError of the aircraft maker's Mobile SDK 4: the result of the app's
// registration.
package dji.common.error;

public class DJISDKError extends DJIError {
    public static final DJISDKError REGISTRATION_SUCCESS = new DJISDKError("Registration success", 0);

    private DJISDKError(String description, int errorCode) {
        super(description, errorCode);
    }
}
