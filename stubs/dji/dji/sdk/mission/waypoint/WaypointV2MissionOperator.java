// Stand-in for WaypointV2MissionOperator of the aircraft maker's Mobile SDK 4: loads, uploads and
// runs a waypoint-v2 mission with its actions on the aircraft.
package dji.sdk.mission.waypoint;

import dji.common.error.DJIWaypointV2Error;
import dji.common.mission.waypointv2.Action.WaypointV2Action;
import dji.common.mission.waypointv2.WaypointV2Mission;
import dji.common.mission.waypointv2.WaypointV2MissionState;
import dji.common.util.CommonCallbacks;

import java.util.List;

/**
 * Declares the waypoint-v2 mission calls: listener registration, loading and uploading a mission
 * and its actions, start, interrupt, recover, stop, and state queries.
 */
public interface WaypointV2MissionOperator {
    void addWaypointEventListener(WaypointV2MissionOperatorListener listener);

    void removeWaypointListener(WaypointV2MissionOperatorListener listener);

    void loadMission(WaypointV2Mission mission, CommonCallbacks.CompletionCallback<DJIWaypointV2Error> callback);

    void uploadMission(CommonCallbacks.CompletionCallback<DJIWaypointV2Error> callback);

    void uploadWaypointActions(List<WaypointV2Action> actions, CommonCallbacks.CompletionCallback<DJIWaypointV2Error> callback);

    void startMission(CommonCallbacks.CompletionCallback<DJIWaypointV2Error> callback);

    void interruptMission(CommonCallbacks.CompletionCallback<DJIWaypointV2Error> callback);

    void recoverMission(CommonCallbacks.CompletionCallback<DJIWaypointV2Error> callback);

    void stopMission(CommonCallbacks.CompletionCallback<DJIWaypointV2Error> callback);

    WaypointV2MissionState getCurrentState();

    WaypointV2Mission getLoadedMission();

    List<WaypointV2Action> getLoadedActions();
}
