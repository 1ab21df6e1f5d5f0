// Stand-in for RTK of the aircraft maker's Mobile SDK 4: the aircraft's RTK module. It keeps its
// settings (enabled, reference station source, keep-accuracy mode) and reports its state: with RTK
// on and corrections coming in (a base station, or a transmitting network service) the solution
// is fixed, with RTK on and none it is a single point, with RTK off there is none.
package dji.sdk.flightcontroller;

import dji.common.error.DJIError;
import dji.common.flightcontroller.PositioningSolution;
import dji.common.flightcontroller.RTKState;
import dji.common.flightcontroller.ReceiverInfo;
import dji.common.flightcontroller.rtk.LocationStandardDeviation;
import dji.common.flightcontroller.rtk.NetworkServiceChannelState;
import dji.common.flightcontroller.rtk.NetworkServiceState;
import dji.common.flightcontroller.rtk.RTKBaseStationInformation;
import dji.common.flightcontroller.rtk.RTKConnectionStateWithBaseStationReferenceSource;
import dji.common.flightcontroller.rtk.ReferenceStationSource;
import dji.common.model.LocationCoordinate2D;
import dji.common.util.CommonCallbacks;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.callback.KeyListener;
import dji.sdk.network.RTKNetworkServiceProvider;
import dji.stub.SimulatedAircraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RTK {
    /**
     * This one fixed station is reported whenever the source is BASE_STATION; the SDK reports the
     * station the aircraft is actually linked to.
     */
    private static final RTKBaseStationInformation BASE_STATION =
            new RTKBaseStationInformation.Builder().baseStationID(1).baseStationName("Base station 1").build();

    private final List<ReferenceStationSource.Callback> sourceCallbacks = new CopyOnWriteArrayList<>();
    private final KeyListener positionListener = (oldValue, newValue) -> reportState();
    private ReferenceStationSource source = ReferenceStationSource.NONE;
    private boolean maintainAccuracy;
    private NetworkServiceChannelState networkState = NetworkServiceChannelState.DISABLED;
    private boolean watching;
    private RTKState.Callback stateCallback;
    private RTKConnectionStateWithBaseStationReferenceSourceCallback baseStationCallback;

    public RTK() {
    }

    public void setRtkEnabled(boolean enabled, CommonCallbacks.CompletionCallback<DJIError> callback) {
        SimulatedAircraft.get().setValue(FlightControllerKey.createRTKKey(FlightControllerKey.RTK_ENABLED), enabled);
        reportState();
        if (callback != null) callback.onResult(null);
    }

    public void setReferenceStationSource(ReferenceStationSource source, CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (source == null || source == ReferenceStationSource.UNKNOWN) {
            if (callback != null) callback.onResult(DJIError.COMMON_PARAM_ILLEGAL);
            return;
        }
        synchronized (this) {
            this.source = source;
        }
        for (ReferenceStationSource.Callback each : sourceCallbacks) {
            each.onReferenceStationSourceUpdate(source);
        }
        reportBaseStation();
        reportState();
        if (callback != null) callback.onResult(null);
    }

    public void setRTKMaintainPositioningAccuracyModeEnabled(boolean enabled, CommonCallbacks.CompletionCallback<DJIError> callback) {
        synchronized (this) {
            maintainAccuracy = enabled;
        }
        if (callback != null) callback.onResult(null);
    }

    public void getRTKMaintainPositioningAccuracyModeEnabled(CommonCallbacks.CompletionCallbackWith<Boolean> callback) {
        boolean enabled;
        synchronized (this) {
            enabled = maintainAccuracy;
        }
        callback.onSuccess(enabled);
    }

    /** Reports the state now and whenever it or the aircraft's position changes (null stops it). */
    public void setStateCallback(RTKState.Callback callback) {
        boolean watch;
        synchronized (this) {
            stateCallback = callback;
            watch = callback != null && !watching;
            watching |= watch;
        }
        if (watch) {
            SimulatedAircraft.get().addListener(
                    FlightControllerKey.create(FlightControllerKey.AIRCRAFT_LOCATION), positionListener);
            RTKNetworkServiceProvider.getInstance().addNetworkServiceStateCallback(this::onNetworkState);
        }
        reportState();
    }

    public void setRtkConnectionStateWithBaseStationCallback(RTKConnectionStateWithBaseStationReferenceSourceCallback callback) {
        synchronized (this) {
            baseStationCallback = callback;
        }
        reportBaseStation();
    }

    /** Adds a source callback and tells it the current source at once. */
    public void addReferenceStationSourceCallback(ReferenceStationSource.Callback callback) {
        sourceCallbacks.add(callback);
        ReferenceStationSource current;
        synchronized (this) {
            current = source;
        }
        callback.onReferenceStationSourceUpdate(current);
    }

    public void removeReferenceStationSourceCallback(ReferenceStationSource.Callback callback) {
        sourceCallbacks.remove(callback);
    }

    private void onNetworkState(NetworkServiceState state) {
        synchronized (this) {
            networkState = state.getChannelState();
        }
        reportState();
    }

    private void reportBaseStation() {
        RTKConnectionStateWithBaseStationReferenceSourceCallback callback;
        boolean connected;
        synchronized (this) {
            callback = baseStationCallback;
            connected = source == ReferenceStationSource.BASE_STATION;
        }
        if (callback == null) return;
        if (connected) callback.onUpdate(RTKConnectionStateWithBaseStationReferenceSource.CONNECTED, BASE_STATION);
        else callback.onUpdate(RTKConnectionStateWithBaseStationReferenceSource.IDLE, null);
    }

    private void reportState() {
        RTKState.Callback callback;
        boolean corrections;
        synchronized (this) {
            callback = stateCallback;
            switch (source) {
                case BASE_STATION:
                    corrections = true;
                    break;
                case NETWORK_RTK:
                case CUSTOM_NETWORK_SERVICE:
                case DPS:
                    corrections = networkState == NetworkServiceChannelState.TRANSMITTING;
                    break;
                default:
                    corrections = false;
            }
        }
        if (callback == null) return;
        SimulatedAircraft aircraft = SimulatedAircraft.get();
        boolean enabled = Boolean.TRUE.equals(aircraft.getValue(FlightControllerKey.createRTKKey(FlightControllerKey.RTK_ENABLED)));
        boolean fixed = enabled && corrections;
        // Per-system satellite counts are made up from the aircraft's total. For example, 18 gives
        // 4 each for BeiDou, GLONASS and Galileo and 18 - 12 = 6 for GPS. The SDK reports what
        // each receiver actually tracks.
        int satellites = number(aircraft, FlightControllerKey.SATELLITE_COUNT).intValue();
        int perSystem = satellites / 4;
        ReceiverInfo gps = ReceiverInfo.createInstance(true, satellites - 3 * perSystem);
        ReceiverInfo other = ReceiverInfo.createInstance(true, perSystem);
        ReceiverInfo none = ReceiverInfo.createInstance(true, 0);
        // The solution type and the standard deviations (2 to 3 cm when fixed, 1.5 to 3 m
        // otherwise) come from fixed rules here; the SDK reports the receiver's own values.
        RTKState.Builder builder = new RTKState.Builder()
                .positioningSolution(!enabled ? PositioningSolution.NONE
                        : fixed ? PositioningSolution.FIXED_POINT : PositioningSolution.SINGLE_POINT)
                .isRTKBeingUsed(fixed)
                .gpsCount(enabled ? satellites : 0)
                .msReceiver1GPSInfo(enabled ? gps : none).msReceiver1BeiDouInfo(enabled ? other : none)
                .msReceiver1GLONASSInfo(enabled ? other : none).msReceiver1GalileoInfo(enabled ? other : none)
                .msReceiver2GPSInfo(enabled ? gps : none).msReceiver2BeiDouInfo(enabled ? other : none)
                .msReceiver2GLONASSInfo(enabled ? other : none).msReceiver2GalileoInfo(enabled ? other : none)
                .bsReceiverGPSInfo(fixed ? gps : none).bsReceiverBeiDouInfo(fixed ? other : none)
                .bsReceiverGLONASSInfo(fixed ? other : none).bsReceiverGalileoInfo(fixed ? other : none)
                .msAntenna1Location(new LocationCoordinate2D(
                        number(aircraft, FlightControllerKey.AIRCRAFT_LOCATION_LATITUDE).doubleValue(),
                        number(aircraft, FlightControllerKey.AIRCRAFT_LOCATION_LONGITUDE).doubleValue()))
                .msAntenna1Altitude(number(aircraft, FlightControllerKey.ALTITUDE).floatValue())
                .msFusionHeading(number(aircraft, FlightControllerKey.ATTITUDE_YAW).floatValue())
                .mobileStationStandardDeviation(fixed
                        ? new LocationStandardDeviation(0.02f, 0.02f, 0.03f)
                        : new LocationStandardDeviation(1.5f, 1.5f, 3f));
        if (fixed) {
            // The base-station position is the aircraft's home location at altitude 0 in this
            // stub; the SDK reports the base station's own position.
            builder.bsLocation(new LocationCoordinate2D(
                            number(aircraft, FlightControllerKey.HOME_LOCATION_LATITUDE).doubleValue(),
                            number(aircraft, FlightControllerKey.HOME_LOCATION_LONGITUDE).doubleValue()))
                    .bsAltitude(0f);
        }
        callback.onUpdate(builder.build());
    }

    private static Number number(SimulatedAircraft aircraft, String param) {
        Object value = aircraft.getValue(FlightControllerKey.create(param));
        return value instanceof Number ? (Number) value : 0;
    }

    public interface RTKConnectionStateWithBaseStationReferenceSourceCallback {
        void onUpdate(RTKConnectionStateWithBaseStationReferenceSource state, RTKBaseStationInformation information);
    }
}
