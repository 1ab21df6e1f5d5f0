// Stand-in for WaypointLidarActuatorParam of the aircraft maker's Mobile SDK 4: a lidar operation.
package dji.common.mission.waypointv2.Action;

public class WaypointLidarActuatorParam {
    private ActionTypes.LidarOperationType lidarOperationType;
    private WaypointPointCloudRecordActuatorParam pointCloudRecordParam;

    WaypointLidarActuatorParam(Builder builder) {
        lidarOperationType = builder.lidarOperationType;
        pointCloudRecordParam = builder.pointCloudRecordParam;
    }

    public static final class Builder {
        private ActionTypes.LidarOperationType lidarOperationType;
        private WaypointPointCloudRecordActuatorParam pointCloudRecordParam;

        public Builder lidarOperationType(ActionTypes.LidarOperationType lidarOperationType) {
            this.lidarOperationType = lidarOperationType;
            return this;
        }

        public Builder pointCloudRecordParam(WaypointPointCloudRecordActuatorParam pointCloudRecordParam) {
            this.pointCloudRecordParam = pointCloudRecordParam;
            return this;
        }

        public WaypointLidarActuatorParam build() {
            return new WaypointLidarActuatorParam(this);
        }
    }
}
