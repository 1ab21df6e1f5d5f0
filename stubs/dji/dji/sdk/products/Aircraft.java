// Stand-in for Aircraft of the aircraft maker's Mobile SDK 4: the connected aircraft product and
// its flight controller.
package dji.sdk.products;

import dji.sdk.base.BaseProduct;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.sdkmanager.DJISDKManager;

public class Aircraft extends BaseProduct {
    private final FlightController flightController = new FlightController();

    public Aircraft(DJISDKManager.SDKManagerCallback callback) {
        super(callback);
    }

    public FlightController getFlightController() {
        return flightController;
    }
}
