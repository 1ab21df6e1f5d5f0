// Stand-in for WaypointMissionOperator of the aircraft maker's Mobile SDK 4: loads, uploads and
// runs a waypoint-v1 mission, stepping through its states (ready to upload, uploading, ready to
// execute, executing, paused) on load, upload, start, pause, resume and stop and telling its
// listeners. A started mission is flown by the simulated aircraft, which hovers at its end.
package dji.sdk.mission.waypoint;

import dji.common.error.DJIError;
import dji.common.mission.waypoint.Waypoint;
import dji.common.mission.waypoint.WaypointExecutionProgress;
import dji.common.mission.waypoint.WaypointMission;
import dji.common.mission.waypoint.WaypointMissionExecutionEvent;
import dji.common.mission.waypoint.WaypointMissionState;
import dji.common.mission.waypoint.WaypointMissionUploadEvent;
import dji.common.mission.waypoint.WaypointUploadProgress;
import dji.common.util.CommonCallbacks;
import dji.stub.RouteListener;
import dji.stub.SimulatedAircraft;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class WaypointMissionOperator {
    private final CopyOnWriteArrayList<WaypointMissionOperatorListener> listeners = new CopyOnWriteArrayList<>();
    private WaypointMissionState state = WaypointMissionState.READY_TO_UPLOAD;
    private WaypointMission loadedMission;
    private WaypointMission uploadedMission;
    /** The progress of the last execution event. */
    private final WaypointExecutionProgress progress = new WaypointExecutionProgress();

    public WaypointMissionOperator() {
    }

    public void addListener(WaypointMissionOperatorListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(WaypointMissionOperatorListener listener) {
        listeners.remove(listener);
    }

    public synchronized WaypointMissionState getCurrentState() {
        return state;
    }

    /** Keeps the mission for upload; null means it is accepted. */
    public synchronized DJIError loadMission(WaypointMission mission) {
        if (isRunning()) return DJIError.COMMON_EXECUTION_FAILED;
        // Only the waypoint count is checked here; the SDK's loadMission also checks the mission's
        // parameters and returns that error.
        if (mission == null || mission.getWaypointList().size() < 2) return DJIError.COMMON_PARAM_ILLEGAL;
        loadedMission = mission;
        return null;
    }

    public void uploadMission(CommonCallbacks.CompletionCallback<DJIError> callback) {
        WaypointMission mission;
        synchronized (this) {
            mission = isRunning() ? null : loadedMission;
        }
        if (mission == null) {
            done(callback, DJIError.COMMON_EXECUTION_FAILED);
            return;
        }
        int total = mission.getWaypointList().size();
        // All upload events and the completion result are delivered on the calling thread before
        // this returns, with one UPLOADING event per waypoint; the SDK reports progress as the
        // aircraft takes the waypoints.
        for (int index = 0; index < total; index++) {
            tellUpload(moveTo(WaypointMissionState.UPLOADING), WaypointMissionState.UPLOADING, index, total);
        }
        synchronized (this) {
            uploadedMission = mission;
        }
        tellUpload(moveTo(WaypointMissionState.READY_TO_EXECUTE), WaypointMissionState.READY_TO_EXECUTE, total - 1, total);
        done(callback, null);
    }

    public void startMission(CommonCallbacks.CompletionCallback<DJIError> callback) {
        WaypointMission mission;
        synchronized (this) {
            mission = state == WaypointMissionState.READY_TO_EXECUTE ? uploadedMission : null;
        }
        if (mission == null) {
            done(callback, DJIError.COMMON_EXECUTION_FAILED);
            return;
        }
        List<double[]> points = new ArrayList<>();
        for (Waypoint waypoint : mission.getWaypointList()) {
            points.add(new double[] {waypoint.coordinate.getLatitude(), waypoint.coordinate.getLongitude(), waypoint.altitude});
        }
        int total = points.size();
        WaypointMissionState previous = moveTo(WaypointMissionState.EXECUTING);
        // The simulated flight gets only each waypoint's position and altitude plus the auto
        // flight speed. Waypoint actions, heading and the other mission settings play no part
        // here, unlike the SDK, where the aircraft carries them out.
        DJIError error = SimulatedAircraft.get().followRoute(points, mission.getAutoFlightSpeed(), new RouteListener() {
            @Override
            public void onWaypointReached(int index) {
                tellExecution(WaypointMissionState.EXECUTING, WaypointMissionState.EXECUTING, index + 1, total);
            }

            @Override
            public void onFinished() {
                tellExecution(moveTo(WaypointMissionState.READY_TO_EXECUTE), WaypointMissionState.READY_TO_EXECUTE, total - 1, total);
                forEach(listener -> listener.onExecutionFinish(null));
            }
        });
        if (error != null) {
            moveTo(previous);
            done(callback, error);
            return;
        }
        forEach(WaypointMissionOperatorListener::onExecutionStart);
        tellExecution(previous, WaypointMissionState.EXECUTING, 0, total);
        done(callback, null);
    }

    public void pauseMission(CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (getCurrentState() != WaypointMissionState.EXECUTING) {
            done(callback, DJIError.COMMON_EXECUTION_FAILED);
            return;
        }
        SimulatedAircraft.get().pauseRoute();
        tellExecution(moveTo(WaypointMissionState.EXECUTION_PAUSED), WaypointMissionState.EXECUTION_PAUSED, -1, -1);
        done(callback, null);
    }

    public void resumeMission(CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (getCurrentState() != WaypointMissionState.EXECUTION_PAUSED) {
            done(callback, DJIError.COMMON_EXECUTION_FAILED);
            return;
        }
        SimulatedAircraft.get().resumeRoute();
        tellExecution(moveTo(WaypointMissionState.EXECUTING), WaypointMissionState.EXECUTING, -1, -1);
        done(callback, null);
    }

    public void stopMission(CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (!isRunning()) {
            done(callback, DJIError.COMMON_EXECUTION_FAILED);
            return;
        }
        SimulatedAircraft.get().stopRoute();
        tellExecution(moveTo(WaypointMissionState.READY_TO_EXECUTE), WaypointMissionState.READY_TO_EXECUTE, -1, -1);
        forEach(listener -> listener.onExecutionFinish(null));
        done(callback, null);
    }

    private synchronized boolean isRunning() {
        return state == WaypointMissionState.EXECUTING || state == WaypointMissionState.EXECUTION_PAUSED;
    }

    private synchronized WaypointMissionState moveTo(WaypointMissionState next) {
        WaypointMissionState previous = state;
        state = next;
        return previous;
    }

    /** Tells the listeners of an execution step; a negative index or count keeps the last one. */
    private void tellExecution(WaypointMissionState previous, WaypointMissionState current, int target, int total) {
        WaypointExecutionProgress snapshot = new WaypointExecutionProgress();
        synchronized (this) {
            if (target >= 0) progress.targetWaypointIndex = target;
            if (total >= 0) progress.totalWaypointCount = total;
            snapshot.targetWaypointIndex = progress.targetWaypointIndex;
            snapshot.totalWaypointCount = progress.totalWaypointCount;
        }
        WaypointMissionExecutionEvent event = new WaypointMissionExecutionEvent.Builder()
                .previousState(previous).currentState(current).progress(snapshot).build();
        forEach(listener -> listener.onExecutionUpdate(event));
    }

    private void tellUpload(WaypointMissionState previous, WaypointMissionState current, int index, int total) {
        WaypointUploadProgress uploadProgress = new WaypointUploadProgress();
        uploadProgress.uploadedWaypointIndex = index;
        uploadProgress.totalWaypointCount = total;
        WaypointMissionUploadEvent event = new WaypointMissionUploadEvent.Builder()
                .previousState(previous).currentState(current).progress(uploadProgress).build();
        forEach(listener -> listener.onUploadUpdate(event));
    }

    private void forEach(Consumer<WaypointMissionOperatorListener> call) {
        for (WaypointMissionOperatorListener listener : listeners) {
            call.accept(listener);
        }
    }

    private static void done(CommonCallbacks.CompletionCallback<DJIError> callback, DJIError error) {
        if (callback != null) callback.onResult(error);
    }
}
