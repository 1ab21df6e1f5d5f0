// Stand-in for WaypointMissionState of the aircraft maker's Mobile SDK 4: the state of the
// waypoint-v1 mission operator.
package dji.common.mission.waypoint;

public final class WaypointMissionState {
    public static final WaypointMissionState UNKNOWN = new WaypointMissionState("UNKNOWN");
    public static final WaypointMissionState DISCONNECTED = new WaypointMissionState("DISCONNECTED");
    public static final WaypointMissionState NOT_SUPPORTED = new WaypointMissionState("NOT_SUPPORTED");
    public static final WaypointMissionState RECOVERING = new WaypointMissionState("RECOVERING");
    public static final WaypointMissionState READY_TO_UPLOAD = new WaypointMissionState("READY_TO_UPLOAD");
    public static final WaypointMissionState UPLOADING = new WaypointMissionState("UPLOADING");
    public static final WaypointMissionState READY_TO_EXECUTE = new WaypointMissionState("READY_TO_EXECUTE");
    public static final WaypointMissionState EXECUTING = new WaypointMissionState("EXECUTING");
    public static final WaypointMissionState EXECUTION_PAUSED = new WaypointMissionState("EXECUTION_PAUSED");

    private final String name;

    private WaypointMissionState(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
