// Stand-in for Waypoint of the aircraft maker's Mobile SDK 4: one waypoint of a waypoint-v1
// mission (position, and altitude above the take-off point).
package dji.common.mission.waypoint;

import dji.common.model.LocationCoordinate2D;

public class Waypoint {
    public LocationCoordinate2D coordinate;
    public float altitude;

    public Waypoint(double latitude, double longitude, float altitude) {
        this.coordinate = new LocationCoordinate2D(latitude, longitude);
        this.altitude = altitude;
    }
}
