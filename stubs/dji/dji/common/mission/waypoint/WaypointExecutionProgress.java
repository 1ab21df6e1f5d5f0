// Stand-in for WaypointExecutionProgress of the aircraft maker's Mobile SDK 4: how far a running
// waypoint-v1 mission is.
package dji.common.mission.waypoint;

public class WaypointExecutionProgress {
    public int targetWaypointIndex;
    public boolean isWaypointReached;
    public int totalWaypointCount;

    public WaypointExecutionProgress() {
    }
}
