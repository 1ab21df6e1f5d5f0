// Stand-in for WaypointActuator of the aircraft maker's Mobile SDK 4: what a waypoint-v2 action operates (camera, gimbal, aircraft, lidar) and how.
package dji.common.mission.waypointv2.Action;

/**
 * This stub has no getters. The SDK class exposes its actuator type and each parameter object
 * through getters.
 */
public class WaypointActuator {
    private ActionTypes.ActionActuatorType actuatorType;
    private WaypointCameraActuatorParam cameraActuatorParam;
    private WaypointGimbalActuatorParam gimbalActuatorParam;
    private WaypointAircraftControlParam aircraftControlActuatorParam;
    private WaypointLidarActuatorParam lidarActuatorParam;

    WaypointActuator(Builder builder) {
        actuatorType = builder.actuatorType;
        cameraActuatorParam = builder.cameraActuatorParam;
        gimbalActuatorParam = builder.gimbalActuatorParam;
        aircraftControlActuatorParam = builder.aircraftControlActuatorParam;
        lidarActuatorParam = builder.lidarActuatorParam;
    }

    public static final class Builder {
        private ActionTypes.ActionActuatorType actuatorType;
        private WaypointCameraActuatorParam cameraActuatorParam;
        private WaypointGimbalActuatorParam gimbalActuatorParam;
        private WaypointAircraftControlParam aircraftControlActuatorParam;
        private WaypointLidarActuatorParam lidarActuatorParam;

        public Builder setActuatorType(ActionTypes.ActionActuatorType actuatorType) {
            this.actuatorType = actuatorType;
            return this;
        }

        public Builder setCameraActuatorParam(WaypointCameraActuatorParam cameraActuatorParam) {
            this.cameraActuatorParam = cameraActuatorParam;
            return this;
        }

        public Builder setGimbalActuatorParam(WaypointGimbalActuatorParam gimbalActuatorParam) {
            this.gimbalActuatorParam = gimbalActuatorParam;
            return this;
        }

        public Builder setAircraftControlActuatorParam(WaypointAircraftControlParam aircraftControlActuatorParam) {
            this.aircraftControlActuatorParam = aircraftControlActuatorParam;
            return this;
        }

        public Builder setLidarActuatorParam(WaypointLidarActuatorParam lidarActuatorParam) {
            this.lidarActuatorParam = lidarActuatorParam;
            return this;
        }

        public WaypointActuator build() {
            return new WaypointActuator(this);
        }
    }
}
