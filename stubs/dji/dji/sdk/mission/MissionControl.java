// Stand-in for MissionControl of the aircraft maker's Mobile SDK 4: hands out the aircraft's
// mission operators.
package dji.sdk.mission;

import dji.sdk.mission.waypoint.WaypointMissionOperator;
import dji.sdk.mission.waypoint.WaypointV2MissionOperator;
import dji.stub.SimulatedWaypointV2MissionOperator;

public class MissionControl {
    private static MissionControl instance;

    private final WaypointMissionOperator waypointMissionOperator = new WaypointMissionOperator();
    private final WaypointV2MissionOperator waypointMissionV2Operator = new SimulatedWaypointV2MissionOperator();

    private MissionControl() {
    }

    public static synchronized MissionControl getInstance() {
        if (instance == null) instance = new MissionControl();
        return instance;
    }

    public WaypointMissionOperator getWaypointMissionOperator() {
        return waypointMissionOperator;
    }

    public WaypointV2MissionOperator getWaypointMissionV2Operator() {
        return waypointMissionV2Operator;
    }
}
