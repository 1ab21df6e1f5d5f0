// Stand-in for InitializationData of the aircraft maker's Mobile SDK 4: where and how the
// flight simulator starts.
package dji.common.flightcontroller.simulator;

import dji.common.model.LocationCoordinate2D;

public final class InitializationData {
    private final LocationCoordinate2D location;
    private final int updateFrequency;
    private final int satelliteCount;

    private InitializationData(LocationCoordinate2D location, int updateFrequency, int satelliteCount) {
        this.location = location;
        this.updateFrequency = updateFrequency;
        this.satelliteCount = satelliteCount;
    }

    public static InitializationData createInstance(LocationCoordinate2D location, int updateFrequency, int satelliteCount) {
        return new InitializationData(location, updateFrequency, satelliteCount);
    }

    public LocationCoordinate2D getLocation() {
        return location;
    }

    public int getUpdateFrequency() {
        return updateFrequency;
    }

    public int getSatelliteCount() {
        return satelliteCount;
    }
}
