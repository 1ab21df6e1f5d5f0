// Stand-in for FlightAssistant of the aircraft maker's Mobile SDK 4: keeps the obstacle-avoidance
// settings of the simulated aircraft (sensors on or off, braking and perception distances per
// direction) and reports its sensor state and what its vision sensors see.
package dji.sdk.flightcontroller;

import dji.common.error.DJIError;
import dji.common.flightcontroller.flightassistant.ObstacleAvoidanceSensorState;
import dji.common.flightcontroller.flightassistant.PerceptionInformation;
import dji.common.flightcontroller.flightassistant.PerceptionInformation.DJIFlightAssistantObstacleSensingDirection;
import dji.common.util.CommonCallbacks;
import dji.stub.SimulatedAircraft;

import java.util.EnumMap;
import java.util.Map;

public class FlightAssistant {
    private boolean upwardEnabled = true;
    private boolean horizontalEnabled = true;
    private final Map<DJIFlightAssistantObstacleSensingDirection, Float> brakingDistances =
            new EnumMap<>(DJIFlightAssistantObstacleSensingDirection.class);
    private final Map<DJIFlightAssistantObstacleSensingDirection, Float> perceptionDistances =
            new EnumMap<>(DJIFlightAssistantObstacleSensingDirection.class);
    private CommonCallbacks.CompletionCallbackWith<ObstacleAvoidanceSensorState> sensorStateListener;

    FlightAssistant() {
        for (DJIFlightAssistantObstacleSensingDirection direction : DJIFlightAssistantObstacleSensingDirection.values()) {
            // Every direction starts at the same fixed braking and perception distances, and the
            // getters return them until they are set; the SDK reads these settings from the
            // aircraft.
            brakingDistances.put(direction, 2f);
            perceptionDistances.put(direction, 15f);
        }
    }

    public void getUpwardVisionObstacleAvoidanceEnabled(CommonCallbacks.CompletionCallbackWith<Boolean> callback) {
        boolean enabled;
        synchronized (this) {
            enabled = upwardEnabled;
        }
        callback.onSuccess(enabled);
    }

    public void setUpwardVisionObstacleAvoidanceEnabled(Boolean enabled, CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (enabled == null) {
            done(callback, DJIError.COMMON_PARAM_ILLEGAL);
            return;
        }
        synchronized (this) {
            upwardEnabled = enabled;
        }
        reportSensorState();
        done(callback, null);
    }

    public void getHorizontalVisionObstacleAvoidanceEnabled(CommonCallbacks.CompletionCallbackWith<Boolean> callback) {
        boolean enabled;
        synchronized (this) {
            enabled = horizontalEnabled;
        }
        callback.onSuccess(enabled);
    }

    public void setHorizontalVisionObstacleAvoidanceEnabled(boolean enabled, CommonCallbacks.CompletionCallback<DJIError> callback) {
        synchronized (this) {
            horizontalEnabled = enabled;
        }
        reportSensorState();
        done(callback, null);
    }

    /** Sets the braking distance in metres for one direction. */
    public void setVisualObstaclesAvoidanceDistance(float distance, DJIFlightAssistantObstacleSensingDirection direction,
                                                    CommonCallbacks.CompletionCallback<DJIError> callback) {
        done(callback, put(brakingDistances, direction, distance));
    }

    public void getVisualObstaclesAvoidanceDistance(DJIFlightAssistantObstacleSensingDirection direction,
                                                    CommonCallbacks.CompletionCallbackWith<Float> callback) {
        get(brakingDistances, direction, callback);
    }

    /** Sets the distance in metres at which obstacles in one direction are reported. */
    public void setMaxPerceptionDistance(float distance, DJIFlightAssistantObstacleSensingDirection direction,
                                         CommonCallbacks.CompletionCallback<DJIError> callback) {
        done(callback, put(perceptionDistances, direction, distance));
    }

    public void getMaxPerceptionDistance(DJIFlightAssistantObstacleSensingDirection direction,
                                         CommonCallbacks.CompletionCallbackWith<Float> callback) {
        get(perceptionDistances, direction, callback);
    }

    /** Reports what the vision sensors see now and on every change (null stops the reports). */
    public void setVisualPerceptionInformationCallback(CommonCallbacks.CompletionCallbackWith<PerceptionInformation> callback) {
        SimulatedAircraft aircraft = SimulatedAircraft.get();
        if (callback == null) {
            aircraft.setObstacleListener(null);
            return;
        }
        aircraft.setObstacleListener(distances ->
                callback.onSuccess(new PerceptionInformation.Builder().everyAngleDistance(distances).build()));
        callback.onSuccess(new PerceptionInformation.Builder().everyAngleDistance(aircraft.getObstacleDistances()).build());
    }

    /** Reports the sensor state now and on every change (null stops the reports). */
    public void setObstacleAvoidanceSensorStateListener(CommonCallbacks.CompletionCallbackWith<ObstacleAvoidanceSensorState> listener) {
        synchronized (this) {
            sensorStateListener = listener;
        }
        reportSensorState();
    }

    private void reportSensorState() {
        CommonCallbacks.CompletionCallbackWith<ObstacleAvoidanceSensorState> listener;
        ObstacleAvoidanceSensorState state;
        synchronized (this) {
            listener = sensorStateListener;
            // Downward avoidance is always reported as on in this stub, whatever the aircraft
            // does; the SDK reports the aircraft's actual downward sensor state.
            state = new ObstacleAvoidanceSensorState.Builder()
                    .upObstacleAvoidanceEnable(upwardEnabled)
                    .horizontalObstacleAvoidanceEnable(horizontalEnabled)
                    .downObstacleAvoidanceEnable(true)
                    .build();
        }
        if (listener != null) listener.onSuccess(state);
    }

    private synchronized DJIError put(Map<DJIFlightAssistantObstacleSensingDirection, Float> map,
                                      DJIFlightAssistantObstacleSensingDirection direction, float distance) {
        if (direction == null || distance < 0) return DJIError.COMMON_PARAM_ILLEGAL;
        map.put(direction, distance);
        return null;
    }

    private void get(Map<DJIFlightAssistantObstacleSensingDirection, Float> map,
                     DJIFlightAssistantObstacleSensingDirection direction, CommonCallbacks.CompletionCallbackWith<Float> callback) {
        Float value;
        synchronized (this) {
            value = direction == null ? null : map.get(direction);
        }
        if (value == null) callback.onFailure(DJIError.COMMON_PARAM_ILLEGAL);
        else callback.onSuccess(value);
    }

    private static void done(CommonCallbacks.CompletionCallback<DJIError> callback, DJIError error) {
        if (callback != null) callback.onResult(error);
    }
}
