// Stand-in for WaypointAircraftControlRotateYawParam of the aircraft maker's Mobile SDK 4: an aircraft turn to a yaw angle.
package dji.common.mission.waypointv2.Action;

public class WaypointAircraftControlRotateYawParam {
    private boolean relative;
    private float yawAngle;

    WaypointAircraftControlRotateYawParam(Builder builder) {
        relative = builder.relative;
        yawAngle = builder.yawAngle;
    }

    public static final class Builder {
        private boolean relative;
        private float yawAngle;

        public Builder setRelative(boolean relative) {
            this.relative = relative;
            return this;
        }

        public Builder setYawAngle(float yawAngle) {
            this.yawAngle = yawAngle;
            return this;
        }

        public WaypointAircraftControlRotateYawParam build() {
            return new WaypointAircraftControlRotateYawParam(this);
        }
    }
}
