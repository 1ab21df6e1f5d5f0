// Stand-in for WaypointV2AssociateTriggerParam of the aircraft maker's Mobile SDK 4: a trigger tied to another action.
package dji.common.mission.waypointv2.Action;

public class WaypointV2AssociateTriggerParam {
    private ActionTypes.AssociatedTimingType associateType;
    private float waitingTime;
    private int associateActionID;

    WaypointV2AssociateTriggerParam(Builder builder) {
        associateType = builder.associateType;
        waitingTime = builder.waitingTime;
        associateActionID = builder.associateActionID;
    }

    public static final class Builder {
        private ActionTypes.AssociatedTimingType associateType;
        private float waitingTime;
        private int associateActionID;

        public Builder setAssociateType(ActionTypes.AssociatedTimingType associateType) {
            this.associateType = associateType;
            return this;
        }

        public Builder setWaitingTime(float waitingTime) {
            this.waitingTime = waitingTime;
            return this;
        }

        public Builder setAssociateActionID(int associateActionID) {
            this.associateActionID = associateActionID;
            return this;
        }

        public WaypointV2AssociateTriggerParam build() {
            return new WaypointV2AssociateTriggerParam(this);
        }
    }
}
