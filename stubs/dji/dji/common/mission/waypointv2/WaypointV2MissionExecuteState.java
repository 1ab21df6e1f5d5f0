// Stand-in for WaypointV2MissionExecuteState of the aircraft maker's Mobile SDK 4: the execution step of a running waypoint-v2 mission.
package dji.common.mission.waypointv2;

public enum WaypointV2MissionExecuteState {
    INITIALIZING,
    GO_TO_FIRST_WAYPOINT,
    MOVING,
    PAUSED,
    INTERRUPTED,
    FINISHED,
    GO_HOME,
    LANDING,
    RETURN_TO_FIRST_WAYPOINT,
    UNKNOWN
}
