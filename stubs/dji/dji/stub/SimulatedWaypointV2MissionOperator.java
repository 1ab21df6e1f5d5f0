// Stand-in for the waypoint-v2 mission operator of the aircraft maker's Mobile SDK 4: keeps the
// loaded and uploaded mission and its actions, and steps through the operator's states (ready to
// upload, uploading, ready to execute, executing, interrupted, recovering) on load, upload, start,
// interrupt, recover and stop, telling its listeners each step. A started mission is flown by the
// simulated aircraft; at its end the aircraft hovers, lands or returns home as the mission says. An
// interruption tells its reason: the user's request, or the aircraft's flight radius limit.
package dji.stub;

import dji.common.error.DJIWaypointV2Error;
import dji.common.mission.waypointv2.Action.WaypointV2Action;
import dji.common.mission.waypointv2.WaypointV2;
import dji.common.mission.waypointv2.WaypointV2ExecutionProgress;
import dji.common.mission.waypointv2.WaypointV2Mission;
import dji.common.mission.waypointv2.WaypointV2MissionExecuteState;
import dji.common.mission.waypointv2.WaypointV2MissionExecutionEvent;
import dji.common.mission.waypointv2.WaypointV2MissionState;
import dji.common.mission.waypointv2.WaypointV2MissionTypes;
import dji.common.mission.waypointv2.WaypointV2MissionUploadEvent;
import dji.common.mission.waypointv2.WaypointV2UploadProgress;
import dji.common.util.CommonCallbacks;
import dji.keysdk.FlightControllerKey;
import dji.sdk.mission.waypoint.WaypointV2MissionOperator;
import dji.sdk.mission.waypoint.WaypointV2MissionOperatorListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class SimulatedWaypointV2MissionOperator implements WaypointV2MissionOperator {
    private final CopyOnWriteArrayList<WaypointV2MissionOperatorListener> listeners = new CopyOnWriteArrayList<>();
    private WaypointV2MissionState state = WaypointV2MissionState.READY_TO_UPLOAD;
    private WaypointV2Mission loadedMission;
    private WaypointV2Mission uploadedMission;
    private List<WaypointV2Action> actions = Collections.emptyList();
    /** The target waypoint of the last execution event. */
    private int targetIndex;

    @Override
    public void addWaypointEventListener(WaypointV2MissionOperatorListener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void removeWaypointListener(WaypointV2MissionOperatorListener listener) {
        listeners.remove(listener);
    }

    @Override
    public synchronized WaypointV2MissionState getCurrentState() {
        return state;
    }

    @Override
    public synchronized WaypointV2Mission getLoadedMission() {
        return uploadedMission != null ? uploadedMission : loadedMission;
    }

    @Override
    public synchronized List<WaypointV2Action> getLoadedActions() {
        return actions;
    }

    @Override
    public void loadMission(WaypointV2Mission mission, CommonCallbacks.CompletionCallback<DJIWaypointV2Error> callback) {
        DJIWaypointV2Error error;
        synchronized (this) {
            if (isRunning()) {
                error = DJIWaypointV2Error.MISSION_ALREADY_EXECUTING;
            } else if (mission == null || mission.getWaypointList().size() < 2) {
                error = DJIWaypointV2Error.MISSION_COUNT_TOO_FEW;
            } else {
                loadedMission = mission;
                error = null;
            }
        }
        callback.onResult(error);
    }

    /** Uploads the loaded mission waypoint by waypoint; the previous upload and its actions go. */
    @Override
    public void uploadMission(CommonCallbacks.CompletionCallback<DJIWaypointV2Error> callback) {
        WaypointV2Mission mission;
        synchronized (this) {
            if (isRunning() || loadedMission == null) {
                mission = null;
            } else {
                mission = loadedMission;
                uploadedMission = null;
                actions = Collections.emptyList();
            }
        }
        if (mission == null) {
            callback.onResult(isRunning() ? DJIWaypointV2Error.MISSION_ALREADY_EXECUTING : DJIWaypointV2Error.NO_MISSION_UPLOADED_IN_AIRCRAFT);
            return;
        }
        int total = mission.getWaypointList().size();
        for (int index = 0; index < total; index++) {
            WaypointV2MissionState previous = moveTo(WaypointV2MissionState.UPLOADING);
            tell(uploadEvent(previous, WaypointV2MissionState.UPLOADING, index, total));
        }
        synchronized (this) {
            uploadedMission = mission;
        }
        WaypointV2MissionState previous = moveTo(WaypointV2MissionState.READY_TO_EXECUTE);
        tell(uploadEvent(previous, WaypointV2MissionState.READY_TO_EXECUTE, total - 1, total));
        callback.onResult(null);
    }

    @Override
    public void uploadWaypointActions(List<WaypointV2Action> list, CommonCallbacks.CompletionCallback<DJIWaypointV2Error> callback) {
        DJIWaypointV2Error error = null;
        synchronized (this) {
            if (uploadedMission == null) error = DJIWaypointV2Error.NO_MISSION_UPLOADED_IN_AIRCRAFT;
            else if (isRunning()) error = DJIWaypointV2Error.MISSION_ALREADY_EXECUTING;
            else actions = Collections.unmodifiableList(new ArrayList<>(list));
        }
        callback.onResult(error);
    }

    @Override
    public void startMission(CommonCallbacks.CompletionCallback<DJIWaypointV2Error> callback) {
        WaypointV2Mission mission;
        synchronized (this) {
            mission = state == WaypointV2MissionState.READY_TO_EXECUTE ? uploadedMission : null;
        }
        if (mission == null) {
            callback.onResult(isRunning() ? DJIWaypointV2Error.MISSION_ALREADY_EXECUTING : DJIWaypointV2Error.NO_MISSION_UPLOADED_IN_AIRCRAFT);
            return;
        }
        // Only each waypoint's latitude, longitude and altitude and the mission's auto flight
        // speed reach the simulated aircraft. Unlike the SDK, which flies with each waypoint's own
        // settings, such as heading and speed, this stub ignores those settings. It also stores
        // the actions given to uploadWaypointActions without ever performing them in flight.
        List<double[]> points = new ArrayList<>();
        for (WaypointV2 waypoint : mission.getWaypointList()) {
            points.add(new double[] {waypoint.getCoordinate().getLatitude(), waypoint.getCoordinate().getLongitude(), waypoint.getAltitude()});
        }
        WaypointV2MissionState previous = moveTo(WaypointV2MissionState.EXECUTING);
        if (SimulatedAircraft.get().followRoute(points, mission.getAutoFlightSpeed(), new Route(mission)) != null) {
            moveTo(previous);
            callback.onResult(DJIWaypointV2Error.MISSION_WAYPOINT_PRODUCT_CONNECT_FAILED);
            return;
        }
        forEach(WaypointV2MissionOperatorListener::onExecutionStart);
        tellExecution(previous, WaypointV2MissionState.EXECUTING, 0, false, WaypointV2MissionExecuteState.GO_TO_FIRST_WAYPOINT);
        callback.onResult(null);
    }

    @Override
    public void interruptMission(CommonCallbacks.CompletionCallback<DJIWaypointV2Error> callback) {
        WaypointV2MissionState current = getCurrentState();
        if (current != WaypointV2MissionState.EXECUTING) {
            callback.onResult(current == WaypointV2MissionState.INTERRUPTED
                    ? DJIWaypointV2Error.MISSION_ALREADY_INTERRUPTED : DJIWaypointV2Error.NO_MISSION_EXECUTING);
            return;
        }
        SimulatedAircraft.get().pauseRoute();
        WaypointV2MissionState previous = moveTo(WaypointV2MissionState.INTERRUPTED);
        tellExecution(previous, WaypointV2MissionState.INTERRUPTED, -1, false, WaypointV2MissionExecuteState.INTERRUPTED,
                DJIWaypointV2Error.MISSION_WAYPOINT_INTERRUPT_REASON_AVOID_USER_REQ_BREAK);
        callback.onResult(null);
    }

    @Override
    public void recoverMission(CommonCallbacks.CompletionCallback<DJIWaypointV2Error> callback) {
        if (getCurrentState() != WaypointV2MissionState.INTERRUPTED) {
            callback.onResult(DJIWaypointV2Error.NO_EXECUTING_MISSION_TO_RECOVER);
            return;
        }
        WaypointV2MissionState previous = moveTo(WaypointV2MissionState.RECOVERING);
        tellExecution(previous, WaypointV2MissionState.RECOVERING, -1, false, WaypointV2MissionExecuteState.MOVING);
        SimulatedAircraft.get().resumeRoute();
        previous = moveTo(WaypointV2MissionState.EXECUTING);
        tellExecution(previous, WaypointV2MissionState.EXECUTING, -1, false, WaypointV2MissionExecuteState.MOVING);
        callback.onResult(null);
    }

    @Override
    public void stopMission(CommonCallbacks.CompletionCallback<DJIWaypointV2Error> callback) {
        if (!isRunning()) {
            callback.onResult(DJIWaypointV2Error.NO_MISSION_EXECUTING);
            return;
        }
        SimulatedAircraft.get().stopRoute();
        WaypointV2MissionState previous = moveTo(WaypointV2MissionState.READY_TO_EXECUTE);
        forEach(WaypointV2MissionOperatorListener::onExecutionStopped);
        tellExecution(previous, WaypointV2MissionState.READY_TO_EXECUTE, -1, false, WaypointV2MissionExecuteState.FINISHED);
        callback.onResult(null);
    }

    private synchronized boolean isRunning() {
        return state == WaypointV2MissionState.EXECUTING || state == WaypointV2MissionState.INTERRUPTED
                || state == WaypointV2MissionState.RECOVERING;
    }

    /** Changes the state and returns the one before. */
    private synchronized WaypointV2MissionState moveTo(WaypointV2MissionState next) {
        WaypointV2MissionState previous = state;
        state = next;
        return previous;
    }

    /** Tells the listeners of an execution step; a negative target keeps the last one. */
    private void tellExecution(WaypointV2MissionState previous, WaypointV2MissionState current, int target,
                               boolean reached, WaypointV2MissionExecuteState executeState) {
        tellExecution(previous, current, target, reached, executeState, null);
    }

    /** As above, with the error that the step reports (the reason of an interruption). */
    private void tellExecution(WaypointV2MissionState previous, WaypointV2MissionState current, int target,
                               boolean reached, WaypointV2MissionExecuteState executeState, DJIWaypointV2Error error) {
        int index;
        synchronized (this) {
            if (target >= 0) targetIndex = target;
            index = targetIndex;
        }
        WaypointV2ExecutionProgress progress = new WaypointV2ExecutionProgress() {
            @Override
            public int getTargetWaypointIndex() {
                return index;
            }

            @Override
            public boolean isWaypointReached() {
                return reached;
            }

            @Override
            public WaypointV2MissionExecuteState getExecuteState() {
                return executeState;
            }

            @Override
            public String toString() {
                return "Progress{target=" + index + ", reached=" + reached + ", executeState=" + executeState + "}";
            }
        };
        WaypointV2MissionExecutionEvent event = new WaypointV2MissionExecutionEvent() {
            @Override
            public WaypointV2MissionState getPreviousState() {
                return previous;
            }

            @Override
            public WaypointV2MissionState getCurrentState() {
                return current;
            }

            @Override
            public WaypointV2ExecutionProgress getProgress() {
                return progress;
            }

            @Override
            public DJIWaypointV2Error getError() {
                return error;
            }

            @Override
            public String toString() {
                return "ExecutionEvent{" + previous + " -> " + current + ", " + progress + ", " + error + "}";
            }
        };
        forEach(listener -> listener.onExecutionUpdate(event));
    }

    private static WaypointV2MissionUploadEvent uploadEvent(WaypointV2MissionState previous, WaypointV2MissionState current,
                                                           int uploadedIndex, int total) {
        WaypointV2UploadProgress progress = new WaypointV2UploadProgress() {
            @Override
            public int getLastUploadedWaypointIndex() {
                return uploadedIndex;
            }

            @Override
            public int getTotalWaypointCount() {
                return total;
            }
        };
        return new WaypointV2MissionUploadEvent() {
            @Override
            public WaypointV2MissionState getPreviousState() {
                return previous;
            }

            @Override
            public WaypointV2MissionState getCurrentState() {
                return current;
            }

            @Override
            public WaypointV2UploadProgress getProgress() {
                return progress;
            }

            @Override
            public DJIWaypointV2Error getError() {
                // Always null in this stub, so an upload here never reports a failure, unlike the
                // SDK, whose upload events carry the error of an upload that fails.
                return null;
            }
        };
    }

    private void tell(WaypointV2MissionUploadEvent event) {
        forEach(listener -> listener.onUploadUpdate(event));
    }

    private void forEach(Consumer<WaypointV2MissionOperatorListener> call) {
        for (WaypointV2MissionOperatorListener listener : listeners) {
            call.accept(listener);
        }
    }

    /** Follows the aircraft along the mission's route. */
    private final class Route implements RouteListener {
        private final WaypointV2Mission mission;

        Route(WaypointV2Mission mission) {
            this.mission = mission;
        }

        @Override
        public void onWaypointReached(int index) {
            tellExecution(WaypointV2MissionState.EXECUTING, WaypointV2MissionState.EXECUTING, index + 1, true,
                    WaypointV2MissionExecuteState.MOVING);
        }

        @Override
        public void onRadiusLimitReached() {
            WaypointV2MissionState previous = moveTo(WaypointV2MissionState.INTERRUPTED);
            tellExecution(previous, WaypointV2MissionState.INTERRUPTED, -1, false, WaypointV2MissionExecuteState.INTERRUPTED,
                    DJIWaypointV2Error.MISSION_WAYPOINT_INTERRUPT_REASON_AVOID_RADIUS_LIMIT);
        }

        @Override
        public void onFinished() {
            WaypointV2MissionState previous = moveTo(WaypointV2MissionState.READY_TO_EXECUTE);
            tellExecution(previous, WaypointV2MissionState.READY_TO_EXECUTE, -1, true, WaypointV2MissionExecuteState.FINISHED);
            // This stub always reports the finish with a null error, whereas the SDK passes the
            // error of a mission that ended badly.
            forEach(listener -> listener.onExecutionFinish(null));
            // Only landing and going home are carried out here; any other finished action the
            // mission names leads to no step, unlike the SDK, which performs it.
            WaypointV2MissionTypes.MissionFinishedAction action = mission.getFinishedAction();
            if (action == WaypointV2MissionTypes.MissionFinishedAction.AUTO_LAND) {
                SimulatedAircraft.get().performAction(FlightControllerKey.create(FlightControllerKey.START_LANDING), null);
            } else if (action == WaypointV2MissionTypes.MissionFinishedAction.GO_HOME) {
                SimulatedAircraft.get().performAction(FlightControllerKey.create(FlightControllerKey.START_GO_HOME), null);
            }
        }
    }
}
