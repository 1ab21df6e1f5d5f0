// Stand-in for WaypointPointCloudRecordActuatorParam of the aircraft maker's Mobile SDK 4: a point-cloud recording step.
package dji.common.mission.waypointv2.Action;

public class WaypointPointCloudRecordActuatorParam {
    private ActionTypes.PointCloudRecordType type;

    WaypointPointCloudRecordActuatorParam(Builder builder) {
        type = builder.type;
    }

    public static final class Builder {
        private ActionTypes.PointCloudRecordType type;

        public Builder type(ActionTypes.PointCloudRecordType type) {
            this.type = type;
            return this;
        }

        public WaypointPointCloudRecordActuatorParam build() {
            return new WaypointPointCloudRecordActuatorParam(this);
        }
    }
}
