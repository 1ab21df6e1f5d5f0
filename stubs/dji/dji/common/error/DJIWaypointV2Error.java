// Stand-in for DJIWaypointV2Error of the aircraft maker's Mobile SDK 4: the errors the
// waypoint-v2 mission operator reports when a request does not fit its state.
package dji.common.error;

public class DJIWaypointV2Error extends DJIError {
    public static DJIWaypointV2Error MISSION_COUNT_TOO_FEW =
            new DJIWaypointV2Error("The mission has too few waypoints", 101);
    public static DJIWaypointV2Error NO_MISSION_UPLOADED_IN_AIRCRAFT =
            new DJIWaypointV2Error("No mission is uploaded to the aircraft", 102);
    public static DJIWaypointV2Error MISSION_ALREADY_EXECUTING =
            new DJIWaypointV2Error("The mission is already executing", 103);
    public static DJIWaypointV2Error NO_MISSION_EXECUTING =
            new DJIWaypointV2Error("No mission is executing", 104);
    public static DJIWaypointV2Error NO_EXECUTING_MISSION_TO_RECOVER =
            new DJIWaypointV2Error("No interrupted mission to recover", 105);
    public static DJIWaypointV2Error MISSION_ALREADY_INTERRUPTED =
            new DJIWaypointV2Error("The mission is already interrupted", 106);
    public static DJIWaypointV2Error MISSION_WAYPOINT_PRODUCT_CONNECT_FAILED =
            new DJIWaypointV2Error("The aircraft is not connected", 107);

    public DJIWaypointV2Error(String description, int errorCode) {
        super(description, errorCode);
    }
}
