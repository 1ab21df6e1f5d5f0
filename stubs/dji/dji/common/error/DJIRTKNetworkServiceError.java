// Stand-in for DJIRTKNetworkServiceError of the aircraft maker's Mobile SDK 4: the error part of
// a network RTK service state.
package dji.common.error;

public class DJIRTKNetworkServiceError extends DJIError {
    public static final DJIRTKNetworkServiceError INVALID_SETTINGS =
            new DJIRTKNetworkServiceError("The network service settings are not valid", 201);

    private DJIRTKNetworkServiceError(String description, int errorCode) {
        super(description, errorCode);
    }
}
