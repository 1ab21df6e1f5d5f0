// Stand-in for WaypointV2UploadProgress of the aircraft maker's Mobile SDK 4: how far a mission
// upload is.
package dji.common.mission.waypointv2;

public interface WaypointV2UploadProgress {
    int getLastUploadedWaypointIndex();

    int getTotalWaypointCount();
}
