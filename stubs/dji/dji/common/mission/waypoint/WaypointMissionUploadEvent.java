// Stand-in for WaypointMissionUploadEvent of the aircraft maker's Mobile SDK 4: a step of a
// waypoint-v1 mission upload.
package dji.common.mission.waypoint;

public final class WaypointMissionUploadEvent {
    private final WaypointMissionState previousState;
    private final WaypointMissionState currentState;
    private final WaypointUploadProgress progress;

    public WaypointMissionUploadEvent(Builder builder) {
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

    public WaypointUploadProgress getProgress() {
        return progress;
    }

    public static final class Builder {
        private WaypointMissionState previousState;
        private WaypointMissionState currentState;
        private WaypointUploadProgress progress;

        public Builder previousState(WaypointMissionState state) {
            previousState = state;
            return this;
        }

        public Builder currentState(WaypointMissionState state) {
            currentState = state;
            return this;
        }

        public Builder progress(WaypointUploadProgress progress) {
            this.progress = progress;
            return this;
        }

        public WaypointMissionUploadEvent build() {
            return new WaypointMissionUploadEvent(this);
        }
    }
}
