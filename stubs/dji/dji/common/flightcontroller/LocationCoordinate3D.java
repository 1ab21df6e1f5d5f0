// Stand-in for LocationCoordinate3D of the aircraft maker's Mobile SDK 4: a latitude and longitude
// in degrees and an altitude in metres above the take-off point.
package dji.common.flightcontroller;

public class LocationCoordinate3D {
    private final double latitude;
    private final double longitude;
    private final float altitude;

    public LocationCoordinate3D(double latitude, double longitude, float altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAltitude() {
        return altitude;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LocationCoordinate3D)) return false;
        LocationCoordinate3D other = (LocationCoordinate3D) o;
        return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0
                && Float.compare(altitude, other.altitude) == 0;
    }

    @Override
    public int hashCode() {
        return (Double.hashCode(latitude) * 31 + Double.hashCode(longitude)) * 31 + Float.hashCode(altitude);
    }

    @Override
    public String toString() {
        return "LocationCoordinate3D{latitude=" + latitude + ", longitude=" + longitude + ", altitude=" + altitude + "}";
    }
}
