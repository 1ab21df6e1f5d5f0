// Stand-in for WaypointMissionExecutionEvent of the aircraft maker's Mobile SDK 4: a change of a
// running waypoint-v1 mission.
package dji.common.mission.waypoint;

public final class WaypointMissionExecutionEvent {
    private final WaypointMissionState previousState;
    private final WaypointMissionState currentState;
    private final WaypointExecutionProgress progress;

    public WaypointMissionExecutionEvent(Builder builder) {
        previousState = builder.previousState;
        currentState = builder.currentState;
        progress = builder.progress;
    }

    public WaypointMissionState getPreviousState() {
        return previousState;
    }

    public WaypointMissionState getCurrentState() {
        return currentState;
    }

    public WaypointExecutionProgress getProgress() {
        return progress;
    }

    public static final class Builder {
        private WaypointMissionState previousState;
        private WaypointMissionState currentState;
        private WaypointExecutionProgress progress;

        public Builder previousState(WaypointMissionState state) {
            previousState = state;
            return this;
        }

        public Builder currentState(WaypointMissionState state) {
            currentState = state;
            return this;
        }

        public Builder progress(WaypointExecutionProgress progress) {
            this.progress = progress;
            return this;
        }

        public WaypointMissionExecutionEvent build() {
            return new WaypointMissionExecutionEvent(this);
        }
    }
}
