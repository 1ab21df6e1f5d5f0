// Stand-in for DJISDKInitEvent of the aircraft maker's Mobile SDK 4: a step of the SDK's start-up;
// the stand-in starts at once and reports none.
package dji.sdk.sdkmanager;

public class DJISDKInitEvent {
    private DJISDKInitEvent() {
    }
}
