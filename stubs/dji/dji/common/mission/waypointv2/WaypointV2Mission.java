// Stand-in for WaypointV2Mission of the aircraft maker's Mobile SDK 4: a waypoint-v2 mission: its
// waypoints, speeds and what the aircraft does when it is finished.
package dji.common.mission.waypointv2;

import dji.common.model.LocationCoordinate2D;

import java.util.ArrayList;
import java.util.List;

public class WaypointV2Mission {
    private long missionID;
    private float maxFlightSpeed;
    private float autoFlightSpeed;
    private WaypointV2MissionTypes.MissionFinishedAction finishedAction = WaypointV2MissionTypes.MissionFinishedAction.NO_ACTION;
    private WaypointV2MissionTypes.MissionGotoWaypointMode gotoFirstWaypointMode = WaypointV2MissionTypes.MissionGotoWaypointMode.SAFELY;
    private boolean exitMissionOnRCSignalLostEnabled;
    private LocationCoordinate2D pointOfInterest;
    private int repeatTimes;
    private List<WaypointV2> waypointList = new ArrayList<>();

    public WaypointV2Mission(Builder builder) {
        missionID = builder.missionID;
        maxFlightSpeed = builder.maxFlightSpeed;
        autoFlightSpeed = builder.autoFlightSpeed;
        finishedAction = builder.finishedAction;
        gotoFirstWaypointMode = builder.gotoFirstWaypointMode;
        exitMissionOnRCSignalLostEnabled = builder.exitMissionOnRCSignalLostEnabled;
        pointOfInterest = builder.pointOfInterest;
        repeatTimes = builder.repeatTimes;
        waypointList = new ArrayList<>(builder.waypointList);
    }

    public long getMissionID() {
        return missionID;
    }

    public float getMaxFlightSpeed() {
        return maxFlightSpeed;
    }

    public float getAutoFlightSpeed() {
        return autoFlightSpeed;
    }

    public WaypointV2MissionTypes.MissionFinishedAction getFinishedAction() {
        return finishedAction;
    }

    public WaypointV2MissionTypes.MissionGotoWaypointMode getGotoFirstWaypointMode() {
        return gotoFirstWaypointMode;
    }

    public boolean isExitMissionOnRCSignalLostEnabled() {
        return exitMissionOnRCSignalLostEnabled;
    }

    public LocationCoordinate2D getPointOfInterest() {
        return pointOfInterest;
    }

    public int getRepeatTimes() {
        return repeatTimes;
    }

    public List<WaypointV2> getWaypointList() {
        return waypointList;
    }

    public static class Builder {
        private long missionID;
        private float maxFlightSpeed;
        private float autoFlightSpeed;
        private WaypointV2MissionTypes.MissionFinishedAction finishedAction = WaypointV2MissionTypes.MissionFinishedAction.NO_ACTION;
        private WaypointV2MissionTypes.MissionGotoWaypointMode gotoFirstWaypointMode = WaypointV2MissionTypes.MissionGotoWaypointMode.SAFELY;
        private boolean exitMissionOnRCSignalLostEnabled;
        private LocationCoordinate2D pointOfInterest;
        private int repeatTimes;
        private final List<WaypointV2> waypointList = new ArrayList<>();

        public Builder setMissionID(long missionID) {
            this.missionID = missionID;
            return this;
        }

        public Builder setMaxFlightSpeed(float maxFlightSpeed) {
            this.maxFlightSpeed = maxFlightSpeed;
            return this;
        }

        public Builder setAutoFlightSpeed(float autoFlightSpeed) {
            this.autoFlightSpeed = autoFlightSpeed;
            return this;
        }

        public Builder setFinishedAction(WaypointV2MissionTypes.MissionFinishedAction finishedAction) {
            this.finishedAction = finishedAction;
            return this;
        }

        public Builder setGotoFirstWaypointMode(WaypointV2MissionTypes.MissionGotoWaypointMode mode) {
            this.gotoFirstWaypointMode = mode;
            return this;
        }

        public Builder setExitMissionOnRCSignalLostEnabled(boolean enabled) {
            this.exitMissionOnRCSignalLostEnabled = enabled;
            return this;
        }

        public Builder setPointOfInterest(LocationCoordinate2D pointOfInterest) {
            this.pointOfInterest = pointOfInterest;
            return this;
        }

        public Builder setRepeatTimes(int repeatTimes) {
            this.repeatTimes = repeatTimes;
            return this;
        }

        public Builder addwaypoints(List<WaypointV2> waypoints) {
            waypointList.addAll(waypoints);
            return this;
        }

        public Builder addWaypoint(WaypointV2 waypoint) {
            waypointList.add(waypoint);
            return this;
        }

        public Builder removeWaypoint(WaypointV2 waypoint) {
            waypointList.remove(waypoint);
            return this;
        }

        public Builder removeWaypoint(int index) {
            waypointList.remove(index);
            return this;
        }

        public WaypointV2Mission build() {
            return new WaypointV2Mission(this);
        }

        public List<WaypointV2> getWaypointList() {
            return waypointList;
        }
    }
}
