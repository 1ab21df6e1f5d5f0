// Stand-in for LocationCoordinate2D of the aircraft maker's Mobile SDK 4: a latitude and
// longitude in degrees.
package dji.common.model;

import java.io.Serializable;

public class LocationCoordinate2D implements Serializable {
    private final double latitude;
    private final double longitude;

    public LocationCoordinate2D(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LocationCoordinate2D)) return false;
        LocationCoordinate2D other = (LocationCoordinate2D) o;
        return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(latitude) * 31 + Double.hashCode(longitude);
    }

    @Override
    public String toString() {
        return "LocationCoordinate2D{latitude=" + latitude + ", longitude=" + longitude + "}";
    }
}
