// Stand-in for BaseProduct of the aircraft maker's Mobile SDK 4: the connected product, here the
// simulated aircraft of model MATRICE_300_RTK.
package dji.sdk.base;

import dji.common.product.Model;
import dji.sdk.airlink.AirLink;
import dji.sdk.sdkmanager.DJISDKManager;
import dji.stub.SimulatedAircraft;

public abstract class BaseProduct {
    private final AirLink airLink = new AirLink();

    public BaseProduct(DJISDKManager.SDKManagerCallback callback) {
    }

    public Model getModel() {
        return Model.MATRICE_300_RTK;
    }

    public AirLink getAirLink() {
        return airLink;
    }

    /** Registers for the product's health diagnostics; the current ones are reported at once. */
    public void setDiagnosticsInformationCallback(DJIDiagnostics.DiagnosticsInformationCallback callback) {
        SimulatedAircraft.get().setDiagnosticsCallback(callback);
    }

    public enum ComponentKey {
        CAMERA, GIMBAL, REMOTE_CONTROLLER, FLIGHT_CONTROLLER, BATTERY, HAND_HELD_CONTROLLER, AIR_LINK,
        MOBILE_REMOTE_CONTROLLER, PAYLOAD, ACCESSORY_AGGREGATION, BASE_STATION, BATTERY_BOX, RADAR, LIDAR
    }
}
