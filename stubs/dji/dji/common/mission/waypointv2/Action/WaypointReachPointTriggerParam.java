// Stand-in for WaypointReachPointTriggerParam of the aircraft maker's Mobile SDK 4: a trigger on reaching a waypoint.
package dji.common.mission.waypointv2.Action;

public class WaypointReachPointTriggerParam {
    private int startIndex;
    private int autoTerminateCount;

    WaypointReachPointTriggerParam(Builder builder) {
        startIndex = builder.startIndex;
        autoTerminateCount = builder.autoTerminateCount;
    }

    public static final class Builder {
        private int startIndex;
        private int autoTerminateCount;

        public Builder setStartIndex(int startIndex) {
            this.startIndex = startIndex;
            return this;
        }

        public Builder setAutoTerminateCount(int autoTerminateCount) {
            this.autoTerminateCount = autoTerminateCount;
            return this;
        }

        public WaypointReachPointTriggerParam build() {
            return new WaypointReachPointTriggerParam(this);
        }
    }
}
