// Stand-in for ObstacleAvoidanceSensorState of the aircraft maker's Mobile SDK 4: which vision
// obstacle-avoidance sensors are enabled.
package dji.common.flightcontroller.flightassistant;

public class ObstacleAvoidanceSensorState {
    private final boolean upwardEnabled;
    private final boolean downwardEnabled;
    private final boolean horizontalEnabled;

    private ObstacleAvoidanceSensorState(boolean upwardEnabled, boolean downwardEnabled, boolean horizontalEnabled) {
        this.upwardEnabled = upwardEnabled;
        this.downwardEnabled = downwardEnabled;
        this.horizontalEnabled = horizontalEnabled;
    }

    public boolean isUpwardVisualObstacleAvoidanceSensorEnabled() {
        return upwardEnabled;
    }

    public boolean isDownwardVisualObstacleAvoidanceSensorEnabled() {
        return downwardEnabled;
    }

    public boolean areVisualObstacleAvoidanceSensorsInHorizontalDirectionEnabled() {
        return horizontalEnabled;
    }

    public static final class Builder {
        private boolean upward;
        private boolean downward;
        private boolean horizontal;

        public Builder upObstacleAvoidanceEnable(boolean enabled) {
            upward = enabled;
            return this;
        }

        public Builder downObstacleAvoidanceEnable(boolean enabled) {
            downward = enabled;
            return this;
        }

        public Builder horizontalObstacleAvoidanceEnable(boolean enabled) {
            horizontal = enabled;
            return this;
        }

        public ObstacleAvoidanceSensorState build() {
            return new ObstacleAvoidanceSensorState(upward, downward, horizontal);
        }
    }
}
