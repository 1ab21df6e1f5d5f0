// Stand-in for WaypointGimbalStartPathShootingParam of the aircraft maker's Mobile SDK 4: how a gimbal path shooting starts.
package dji.common.mission.waypointv2.Action;

public class WaypointGimbalStartPathShootingParam {
    private ActionTypes.GimbalPathCycleMode pathCycleMode;
    private int pointNum;
    private java.util.List<WaypointGimbalPathPointInfo> pointInfo;

    WaypointGimbalStartPathShootingParam(Builder builder) {
        pathCycleMode = builder.pathCycleMode;
        pointNum = builder.pointNum;
        pointInfo = builder.pointInfo;
    }

    public static final class Builder {
        private ActionTypes.GimbalPathCycleMode pathCycleMode;
        private int pointNum;
        private java.util.List<WaypointGimbalPathPointInfo> pointInfo;

        public Builder pathCycleMode(ActionTypes.GimbalPathCycleMode pathCycleMode) {
            this.pathCycleMode = pathCycleMode;
            return this;
        }

        public Builder pointNum(int pointNum) {
            this.pointNum = pointNum;
            return this;
        }

        public Builder pointInfo(java.util.List<WaypointGimbalPathPointInfo> pointInfo) {
            this.pointInfo = pointInfo;
            return this;
        }

        public WaypointGimbalStartPathShootingParam build() {
            return new WaypointGimbalStartPathShootingParam(this);
        }
    }
}
