// Stand-in for WaypointCameraActuatorParam of the aircraft maker's Mobile SDK 4: a camera operation.
package dji.common.mission.waypointv2.Action;

public class WaypointCameraActuatorParam {
    private ActionTypes.CameraOperationType cameraOperationType;

    WaypointCameraActuatorParam(Builder builder) {
        cameraOperationType = builder.cameraOperationType;
    }

    public static final class Builder {
        private ActionTypes.CameraOperationType cameraOperationType;

        public Builder setCameraOperationType(ActionTypes.CameraOperationType cameraOperationType) {
            this.cameraOperationType = cameraOperationType;
            return this;
        }

        public WaypointCameraActuatorParam build() {
            return new WaypointCameraActuatorParam(this);
        }
    }
}
