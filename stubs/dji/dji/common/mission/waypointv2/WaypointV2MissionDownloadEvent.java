// Stand-in for WaypointV2MissionDownloadEvent of the aircraft maker's Mobile SDK 4: a step of a
// mission download from the aircraft (the stand-in downloads none).
package dji.common.mission.waypointv2;

import dji.common.error.DJIWaypointV2Error;

public interface WaypointV2MissionDownloadEvent {
    DJIWaypointV2Error getError();
}
