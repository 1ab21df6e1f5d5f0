// Stand-in for WaypointIntervalTriggerParam of the aircraft maker's Mobile SDK 4: a trigger repeated at a time or distance interval.
package dji.common.mission.waypointv2.Action;

public class WaypointIntervalTriggerParam {
    private int startIndex;
    private ActionTypes.ActionIntervalType type;
    private float interval;

    WaypointIntervalTriggerParam(Builder builder) {
        startIndex = builder.startIndex;
        type = builder.type;
        interval = builder.interval;
    }

    public static final class Builder {
        private int startIndex;
        private ActionTypes.ActionIntervalType type;
        private float interval;

        public Builder setStartIndex(int startIndex) {
            this.startIndex = startIndex;
            return this;
        }

        public Builder setType(ActionTypes.ActionIntervalType type) {
            this.type = type;
            return this;
        }

        public Builder setInterval(float interval) {
            this.interval = interval;
            return this;
        }

        public WaypointIntervalTriggerParam build() {
            return new WaypointIntervalTriggerParam(this);
        }
    }
}
