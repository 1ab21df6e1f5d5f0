// Stand-in for WaypointGimbalPathShooting of the aircraft maker's Mobile SDK 4: the start or stop of a gimbal path shooting.
package dji.common.mission.waypointv2.Action;

public class WaypointGimbalPathShooting {
    private ActionTypes.GimbalPathShootingType pathShootingType;
    private WaypointGimbalStartPathShootingParam startPathShooting;
    private WaypointGimbalStopPathShootingParam stopPathShooting;

    WaypointGimbalPathShooting(Builder builder) {
        pathShootingType = builder.pathShootingType;
        startPathShooting = builder.startPathShooting;
        stopPathShooting = builder.stopPathShooting;
    }

    public static final class Builder {
        private ActionTypes.GimbalPathShootingType pathShootingType;
        private WaypointGimbalStartPathShootingParam startPathShooting;
        private WaypointGimbalStopPathShootingParam stopPathShooting;

        public Builder pathShootingType(ActionTypes.GimbalPathShootingType pathShootingType) {
            this.pathShootingType = pathShootingType;
            return this;
        }

        public Builder startPathShooting(WaypointGimbalStartPathShootingParam startPathShooting) {
            this.startPathShooting = startPathShooting;
            return this;
        }

        public Builder stopPathShooting(WaypointGimbalStopPathShootingParam stopPathShooting) {
            this.stopPathShooting = stopPathShooting;
            return this;
        }

        public WaypointGimbalPathShooting build() {
            return new WaypointGimbalPathShooting(this);
        }
    }
}
