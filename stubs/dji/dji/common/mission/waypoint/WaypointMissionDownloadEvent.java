// Stand-in for WaypointMissionDownloadEvent of the aircraft maker's Mobile SDK 4: a step of a
// mission download from the aircraft (the stand-in downloads none).
package dji.common.mission.waypoint;

public class WaypointMissionDownloadEvent {
    private WaypointMissionDownloadEvent() {
    }
}
