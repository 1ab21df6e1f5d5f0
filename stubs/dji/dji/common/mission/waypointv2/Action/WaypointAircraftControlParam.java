// Stand-in for WaypointAircraftControlParam of the aircraft maker's Mobile SDK 4: an aircraft-control actuator (turn, stop or go on flying).
package dji.common.mission.waypointv2.Action;

public class WaypointAircraftControlParam {
    private WaypointAircraftControlRotateYawParam rotateYawParam;
    private WaypointAircraftControlStartStopFlyParam flyControlParam;
    private ActionTypes.AircraftControlType aircraftControlType;

    WaypointAircraftControlParam(Builder builder) {
        rotateYawParam = builder.rotateYawParam;
        flyControlParam = builder.flyControlParam;
        aircraftControlType = builder.aircraftControlType;
    }

    public static final class Builder {
        private WaypointAircraftControlRotateYawParam rotateYawParam;
        private WaypointAircraftControlStartStopFlyParam flyControlParam;
        private ActionTypes.AircraftControlType aircraftControlType;

        public Builder setRotateYawParam(WaypointAircraftControlRotateYawParam rotateYawParam) {
            this.rotateYawParam = rotateYawParam;
            return this;
        }

        public Builder setFlyControlParam(WaypointAircraftControlStartStopFlyParam flyControlParam) {
            this.flyControlParam = flyControlParam;
            return this;
        }

        public Builder setAircraftControlType(ActionTypes.AircraftControlType aircraftControlType) {
            this.aircraftControlType = aircraftControlType;
            return this;
        }

        public WaypointAircraftControlParam build() {
            return new WaypointAircraftControlParam(this);
        }
    }
}
