// Stand-in for DJIWaypointV2Error of the aircraft maker's Mobile SDK 4: the errors the
// waypoint-v2 mission operator reports when a request does not fit its state, and the reasons it
// gives for interrupting an executing mission.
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
    /** Why an executing mission was interrupted: the pilot asked for it. */
    public static DJIWaypointV2Error MISSION_WAYPOINT_INTERRUPT_REASON_AVOID_USER_REQ_BREAK =
            new DJIWaypointV2Error("Interrupted by the user", -17);
    /** Why an executing mission was interrupted: the aircraft reached its flight radius limit. */
    public static DJIWaypointV2Error MISSION_WAYPOINT_INTERRUPT_REASON_AVOID_RADIUS_LIMIT =
            new DJIWaypointV2Error("The flight radius limit is reached", -14);

    public DJIWaypointV2Error(String description, int errorCode) {
        super(description, errorCode);
    }
}
