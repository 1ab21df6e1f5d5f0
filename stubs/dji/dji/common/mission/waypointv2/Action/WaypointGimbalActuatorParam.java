// Stand-in for WaypointGimbalActuatorParam of the aircraft maker's Mobile SDK 4: a gimbal operation (a rotation or a path shooting).
package dji.common.mission.waypointv2.Action;

public class WaypointGimbalActuatorParam {
    private ActionTypes.GimbalOperationType operationType;
    private dji.common.gimbal.Rotation rotation;
    private WaypointGimbalPathShooting pathShooting;

    WaypointGimbalActuatorParam(Builder builder) {
        operationType = builder.operationType;
        rotation = builder.rotation;
        pathShooting = builder.pathShooting;
    }

    public static final class Builder {
        private ActionTypes.GimbalOperationType operationType;
        private dji.common.gimbal.Rotation rotation;
        private WaypointGimbalPathShooting pathShooting;

        public Builder operationType(ActionTypes.GimbalOperationType operationType) {
            this.operationType = operationType;
            return this;
        }

        public Builder rotation(dji.common.gimbal.Rotation rotation) {
            this.rotation = rotation;
            return this;
        }

        public Builder pathShooting(WaypointGimbalPathShooting pathShooting) {
            this.pathShooting = pathShooting;
            return this;
        }

        public WaypointGimbalActuatorParam build() {
            return new WaypointGimbalActuatorParam(this);
        }
    }
}
