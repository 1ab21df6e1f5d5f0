// Stand-in for WaypointV2ExecutionProgress of the aircraft maker's Mobile SDK 4: how far a running
// waypoint-v2 mission is.
package dji.common.mission.waypointv2;

public interface WaypointV2ExecutionProgress {
    int getTargetWaypointIndex();

    boolean isWaypointReached();

    WaypointV2MissionExecuteState getExecuteState();
}
