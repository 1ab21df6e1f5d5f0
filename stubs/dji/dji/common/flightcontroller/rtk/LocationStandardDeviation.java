// Stand-in for LocationStandardDeviation of the aircraft maker's Mobile SDK 4: the standard
// deviation of an RTK position, in metres.
package dji.common.flightcontroller.rtk;

public class LocationStandardDeviation {
    private final float stdLatitude;
    private final float stdLongitude;
    private final float stdAltitude;

    public LocationStandardDeviation(float stdLatitude, float stdLongitude, float stdAltitude) {
        this.stdLatitude = stdLatitude;
        this.stdLongitude = stdLongitude;
        this.stdAltitude = stdAltitude;
    }

    public float getStdLatitude() {
        return stdLatitude;
    }

    public float getStdLongitude() {
        return stdLongitude;
    }

    public float getStdAltitude() {
        return stdAltitude;
    }
}
