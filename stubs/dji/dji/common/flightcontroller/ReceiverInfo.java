// Stand-in for ReceiverInfo of the aircraft maker's Mobile SDK 4: one satellite system as seen by
// one RTK receiver.
package dji.common.flightcontroller;

public final class ReceiverInfo {
    private final boolean constellationSupported;
    private final int satelliteCount;

    private ReceiverInfo(boolean constellationSupported, int satelliteCount) {
        this.constellationSupported = constellationSupported;
        this.satelliteCount = satelliteCount;
    }

    public static ReceiverInfo createInstance(boolean constellationSupported, int satelliteCount) {
        return new ReceiverInfo(constellationSupported, satelliteCount);
    }

    public boolean isConstellationSupported() {
        return constellationSupported;
    }

    public int getSatelliteCount() {
        return satelliteCount;
    }
}
