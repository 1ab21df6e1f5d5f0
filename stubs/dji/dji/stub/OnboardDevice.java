// Part of the stand-in for the aircraft maker's Mobile SDK 4: a device on the aircraft's
// onboard-SDK port (such as the payload computer). It gets the bytes the app sends to the port and
// answers through SimulatedAircraft#sendFromOnboardDevice.
package dji.stub;

public interface OnboardDevice {
    /** Takes the bytes the app sent to the onboard-SDK port. */
    void onReceive(byte[] data);
}
