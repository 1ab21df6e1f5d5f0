// Stand-in for WaypointV2 of the aircraft maker's Mobile SDK 4: one waypoint of a waypoint-v2
// mission (position, altitude above the take-off point, heading, turn and speeds).
package dji.common.mission.waypointv2;

public class WaypointV2 {
    private dji.common.model.LocationCoordinate2D coordinate;
    private double altitude;
    private dji.common.model.LocationCoordinate2D pointOfInterest;
    private WaypointV2MissionTypes.WaypointV2FlightPathMode flightPathMode;
    private WaypointV2MissionTypes.WaypointV2HeadingMode headingMode;
    private float heading;
    private WaypointV2MissionTypes.WaypointV2TurnMode turnMode;
    private boolean usingWaypointAutoFlightSpeed;
    private boolean usingWaypointMaxFlightSpeed;
    private float autoFlightSpeed;
    private float maxFlightSpeed;
    private float dampingDistance;

    private WaypointV2() {
    }

    public dji.common.model.LocationCoordinate2D getCoordinate() {
        return coordinate;
    }

    public double getAltitude() {
        return altitude;
    }

    public dji.common.model.LocationCoordinate2D getPointOfInterest() {
        return pointOfInterest;
    }

    public WaypointV2MissionTypes.WaypointV2FlightPathMode getFlightPathMode() {
        return flightPathMode;
    }

    public WaypointV2MissionTypes.WaypointV2HeadingMode getHeadingMode() {
        return headingMode;
    }

    public float getHeading() {
        return heading;
    }

    public WaypointV2MissionTypes.WaypointV2TurnMode getTurnMode() {
        return turnMode;
    }

    public boolean isUsingWaypointAutoFlightSpeed() {
        return usingWaypointAutoFlightSpeed;
    }

    public boolean isUsingWaypointMaxFlightSpeed() {
        return usingWaypointMaxFlightSpeed;
    }

    public float getAutoFlightSpeed() {
        return autoFlightSpeed;
    }

    public float getMaxFlightSpeed() {
        return maxFlightSpeed;
    }

    public float getDampingDistance() {
        return dampingDistance;
    }

    public static final class Builder {
        private final WaypointV2 waypoint = new WaypointV2();

        public Builder setCoordinate(dji.common.model.LocationCoordinate2D coordinate) {
            waypoint.coordinate = coordinate;
            return this;
        }

        public Builder setAltitude(double altitude) {
            waypoint.altitude = altitude;
            return this;
        }

        public Builder setPointOfInterest(dji.common.model.LocationCoordinate2D pointOfInterest) {
            waypoint.pointOfInterest = pointOfInterest;
            return this;
        }

        public Builder setFlightPathMode(WaypointV2MissionTypes.WaypointV2FlightPathMode flightPathMode) {
            waypoint.flightPathMode = flightPathMode;
            return this;
        }

        public Builder setHeadingMode(WaypointV2MissionTypes.WaypointV2HeadingMode headingMode) {
            waypoint.headingMode = headingMode;
            return this;
        }

        public Builder setHeading(float heading) {
            waypoint.heading = heading;
            return this;
        }

        public Builder setTurnMode(WaypointV2MissionTypes.WaypointV2TurnMode turnMode) {
            waypoint.turnMode = turnMode;
            return this;
        }

        public Builder setUsingWaypointAutoFlightSpeed(boolean usingWaypointAutoFlightSpeed) {
            waypoint.usingWaypointAutoFlightSpeed = usingWaypointAutoFlightSpeed;
            return this;
        }

        public Builder setUsingWaypointMaxFlightSpeed(boolean usingWaypointMaxFlightSpeed) {
            waypoint.usingWaypointMaxFlightSpeed = usingWaypointMaxFlightSpeed;
            return this;
        }

        public Builder setAutoFlightSpeed(float autoFlightSpeed) {
            waypoint.autoFlightSpeed = autoFlightSpeed;
            return this;
        }

        public Builder setMaxFlightSpeed(float maxFlightSpeed) {
            waypoint.maxFlightSpeed = maxFlightSpeed;
            return this;
        }

        public Builder setDampingDistance(float dampingDistance) {
            waypoint.dampingDistance = dampingDistance;
            return this;
        }

        public WaypointV2 build() {
            WaypointV2 copy = new WaypointV2();
            copy.coordinate = waypoint.coordinate;
            copy.altitude = waypoint.altitude;
            copy.pointOfInterest = waypoint.pointOfInterest;
            copy.flightPathMode = waypoint.flightPathMode;
            copy.headingMode = waypoint.headingMode;
            copy.heading = waypoint.heading;
            copy.turnMode = waypoint.turnMode;
            copy.usingWaypointAutoFlightSpeed = waypoint.usingWaypointAutoFlightSpeed;
            copy.usingWaypointMaxFlightSpeed = waypoint.usingWaypointMaxFlightSpeed;
            copy.autoFlightSpeed = waypoint.autoFlightSpeed;
            copy.maxFlightSpeed = waypoint.maxFlightSpeed;
            copy.dampingDistance = waypoint.dampingDistance;
            return copy;
        }
    }
}
