// Stand-in for WaypointV2MissionState of the aircraft maker's Mobile SDK 4: the state of the waypoint-v2 mission operator.
package dji.common.mission.waypointv2;

public enum WaypointV2MissionState {
    DISCONNECTED,
    RECOVERING,
    NOT_SUPPORTED,
    READY_TO_UPLOAD,
    UPLOADING,
    READY_TO_EXECUTE,
    EXECUTING,
    INTERRUPTED,
    UNKNOWN
}
