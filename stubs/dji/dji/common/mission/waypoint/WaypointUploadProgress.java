// Stand-in for WaypointUploadProgress of the aircraft maker's Mobile SDK 4: how far a waypoint-v1
// mission upload is.
package dji.common.mission.waypoint;

public class WaypointUploadProgress {
    public int uploadedWaypointIndex;
    public int totalWaypointCount;

    public WaypointUploadProgress() {
    }
}
