// Stand-in for WaypointV2Action of the aircraft maker's Mobile SDK 4: a waypoint-v2 action: its id, trigger and actuator.
package dji.common.mission.waypointv2.Action;

/**
 * Only the ID has a getter here. The SDK class also exposes its trigger and actuator.
 */
public class WaypointV2Action {
    private int actionID;
    private WaypointTrigger trigger;
    private WaypointActuator actuator;

    WaypointV2Action(Builder builder) {
        actionID = builder.actionID;
        trigger = builder.trigger;
        actuator = builder.actuator;
    }

    public int getActionID() {
        return actionID;
    }

    public static final class Builder {
        private int actionID;
        private WaypointTrigger trigger;
        private WaypointActuator actuator;

        public Builder setActionID(int actionID) {
            this.actionID = actionID;
            return this;
        }

        public Builder setTrigger(WaypointTrigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setActuator(WaypointActuator actuator) {
            this.actuator = actuator;
            return this;
        }

        public WaypointV2Action build() {
            return new WaypointV2Action(this);
        }
    }
}
