// Stand-in for FlightController of the aircraft maker's Mobile SDK 4: the aircraft's flight
// controller with its flight assistant, its RTK module and the onboard-SDK port, which hands the
// app's bytes to the device attached to the simulated aircraft and back.
package dji.sdk.flightcontroller;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseComponent;
import dji.stub.SimulatedAircraft;

public class FlightController extends BaseComponent {
    private final FlightAssistant flightAssistant = new FlightAssistant();
    private final RTK rtk = new RTK();

    public FlightController() {
    }

    public FlightAssistant getFlightAssistant() {
        return flightAssistant;
    }

    public RTK getRTK() {
        return rtk;
    }

    /** Sends up to 100 bytes to the device on the onboard-SDK port. */
    public void sendDataToOnboardSDKDevice(byte[] data, CommonCallbacks.CompletionCallback<DJIError> callback) {
        DJIError error = SimulatedAircraft.get().sendToOnboardDevice(data);
        if (callback != null) callback.onResult(error);
    }

    /** Sets where the bytes from the onboard-SDK device go (null stops taking them). */
    public void setOnboardSDKDeviceDataCallback(OnboardSDKDeviceDataCallback callback) {
        SimulatedAircraft.get().setMobileReceiver(callback == null ? null : callback::onReceive);
    }

    public interface OnboardSDKDeviceDataCallback {
        void onReceive(byte[] data);
    }
}
