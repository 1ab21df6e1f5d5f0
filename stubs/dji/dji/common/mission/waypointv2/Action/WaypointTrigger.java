// Stand-in for WaypointTrigger of the aircraft maker's Mobile SDK 4: what starts a waypoint-v2 action.
package dji.common.mission.waypointv2.Action;

/**
 * This stub has no getters. The SDK class exposes its trigger type and parameters through getters.
 */
public class WaypointTrigger {
    private ActionTypes.ActionTriggerType triggerType;
    private WaypointV2AssociateTriggerParam associateParam;
    private WaypointReachPointTriggerParam reachPointParam;
    private WaypointIntervalTriggerParam intervalTriggerParam;

    WaypointTrigger(Builder builder) {
        triggerType = builder.triggerType;
        associateParam = builder.associateParam;
        reachPointParam = builder.reachPointParam;
        intervalTriggerParam = builder.intervalTriggerParam;
    }

    public static final class Builder {
        private ActionTypes.ActionTriggerType triggerType;
        private WaypointV2AssociateTriggerParam associateParam;
        private WaypointReachPointTriggerParam reachPointParam;
        private WaypointIntervalTriggerParam intervalTriggerParam;

        public Builder setTriggerType(ActionTypes.ActionTriggerType triggerType) {
            this.triggerType = triggerType;
            return this;
        }

        public Builder setAssociateParam(WaypointV2AssociateTriggerParam associateParam) {
            this.associateParam = associateParam;
            return this;
        }

        public Builder setReachPointParam(WaypointReachPointTriggerParam reachPointParam) {
            this.reachPointParam = reachPointParam;
            return this;
        }

        public Builder setIntervalTriggerParam(WaypointIntervalTriggerParam intervalTriggerParam) {
            this.intervalTriggerParam = intervalTriggerParam;
            return this;
        }

        public WaypointTrigger build() {
            return new WaypointTrigger(this);
        }
    }
}
