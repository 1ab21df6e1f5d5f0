// Stand-in for WaypointV2MissionExecutionEvent of the aircraft maker's Mobile SDK 4: a change of a
// running waypoint-v2 mission: the operator's states before and after, and the progress.
package dji.common.mission.waypointv2;

import dji.common.error.DJIWaypointV2Error;

public interface WaypointV2MissionExecutionEvent {
    WaypointV2MissionState getPreviousState();

    WaypointV2MissionState getCurrentState();

    WaypointV2ExecutionProgress getProgress();

    DJIWaypointV2Error getError();
}
