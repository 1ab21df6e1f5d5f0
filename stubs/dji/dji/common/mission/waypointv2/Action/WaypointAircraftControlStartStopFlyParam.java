// Stand-in for WaypointAircraftControlStartStopFlyParam of the aircraft maker's Mobile SDK 4: whether the aircraft stops or flies on.
package dji.common.mission.waypointv2.Action;

public class WaypointAircraftControlStartStopFlyParam {
    private boolean startFly;

    WaypointAircraftControlStartStopFlyParam(Builder builder) {
        startFly = builder.startFly;
    }

    public static final class Builder {
        private boolean startFly;

        public Builder setStartFly(boolean startFly) {
            this.startFly = startFly;
            return this;
        }

        public WaypointAircraftControlStartStopFlyParam build() {
            return new WaypointAircraftControlStartStopFlyParam(this);
        }
    }
}
