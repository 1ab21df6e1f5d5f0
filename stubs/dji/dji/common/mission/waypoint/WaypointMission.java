// Stand-in for WaypointMission of the aircraft maker's Mobile SDK 4: a waypoint-v1 mission.
package dji.common.mission.waypoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps only the mission ID, auto flight speed and waypoints. The SDK class also has settings such
 * as max flight speed and finished action.
 */
public final class WaypointMission {
    private final int missionID;
    private final float autoFlightSpeed;
    private final List<Waypoint> waypointList;

    public WaypointMission(Builder builder) {
        missionID = builder.missionID;
        autoFlightSpeed = builder.autoFlightSpeed;
        waypointList = new ArrayList<>(builder.waypointList);
    }

    public int getMissionID() {
        return missionID;
    }

    public float getAutoFlightSpeed() {
        return autoFlightSpeed;
    }

    public List<Waypoint> getWaypointList() {
        return Collections.unmodifiableList(waypointList);
    }

    public static class Builder {
        private int missionID;
        private float autoFlightSpeed;
        private final List<Waypoint> waypointList = new ArrayList<>();

        public Builder setMissionID(int missionID) {
            this.missionID = missionID;
            return this;
        }

        public Builder autoFlightSpeed(float speed) {
            this.autoFlightSpeed = speed;
            return this;
        }

        public Builder addWaypoint(Waypoint waypoint) {
            waypointList.add(waypoint);
            return this;
        }

        public WaypointMission build() {
            return new WaypointMission(this);
        }
    }
}
