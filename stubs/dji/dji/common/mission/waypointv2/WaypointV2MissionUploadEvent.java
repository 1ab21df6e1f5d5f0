// Stand-in for WaypointV2MissionUploadEvent of the aircraft maker's Mobile SDK 4: a step of a
// waypoint-v2 mission upload.
package dji.common.mission.waypointv2;

import dji.common.error.DJIWaypointV2Error;

public interface WaypointV2MissionUploadEvent {
    WaypointV2MissionState getPreviousState();

    WaypointV2MissionState getCurrentState();

    WaypointV2UploadProgress getProgress();

    DJIWaypointV2Error getError();
}
