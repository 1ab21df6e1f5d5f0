// Stand-in for WaypointGimbalStopPathShootingParam of the aircraft maker's Mobile SDK 4: how a gimbal path shooting stops.
package dji.common.mission.waypointv2.Action;

public class WaypointGimbalStopPathShootingParam {
    private ActionTypes.GimbalPathCycleMode pathCycleMode;

    WaypointGimbalStopPathShootingParam(Builder builder) {
        pathCycleMode = builder.pathCycleMode;
    }

    public static final class Builder {
        private ActionTypes.GimbalPathCycleMode pathCycleMode;

        public Builder pathCycleMode(ActionTypes.GimbalPathCycleMode pathCycleMode) {
            this.pathCycleMode = pathCycleMode;
            return this;
        }

        public WaypointGimbalStopPathShootingParam build() {
            return new WaypointGimbalStopPathShootingParam(this);
        }
    }
}
