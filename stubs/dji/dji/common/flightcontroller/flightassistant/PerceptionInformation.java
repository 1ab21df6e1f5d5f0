// Stand-in for PerceptionInformation of the aircraft maker's Mobile SDK 4: what the vision sensors
// see around the aircraft, as the distance to the nearest obstacle per horizontal sector.
package dji.common.flightcontroller.flightassistant;

public class PerceptionInformation {
    private final int[] distances;

    private PerceptionInformation(int[] distances) {
        this.distances = distances;
    }

    public int[] getDistances() {
        return distances;
    }

    public static final class Builder {
        private int[] distances = new int[0];

        public Builder everyAngleDistance(int[] distances) {
            this.distances = distances.clone();
            return this;
        }

        public PerceptionInformation build() {
            return new PerceptionInformation(distances);
        }
    }

    public enum DJIFlightAssistantObstacleSensingDirection {
        Downward, Upward, Horizontal
    }
}
