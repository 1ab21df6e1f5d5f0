/*
 * Converts a point-of-interest coordinate to and from one comma-separated text value in latitude,
 * longitude, altitude order, and read accepts what write produces.
 */
package wpml.transformer;

import java.util.Arrays;

import org.simpleframework.xml.transform.Transform;

import wpml.WaypointPoiCoordinate;

public class WaypointPoiCoordinatesTransformer implements Transform<WaypointPoiCoordinate> {
    private static final int LATITUDE = 0;
    private static final int LONGITUDE = 1;
    private static final int ALTITUDE = 2;

    @Override
    public WaypointPoiCoordinate read(String value) throws Exception {
        // The limit of 3 keeps extra commas in the last part, so "1,2,3,4" fails when "3,4" is
        // parsed. Fewer than three parts make the altitude lookup below throw
        // ArrayIndexOutOfBoundsException.
        final Double[] coordinates = Arrays.stream(value.split(",", 3))
                .map(Double::parseDouble)
                .toArray(Double[]::new);
        return new WaypointPoiCoordinate(coordinates[LATITUDE], coordinates[LONGITUDE], coordinates[ALTITUDE]);
    }
    @Override
    public String write(WaypointPoiCoordinate waypointPoiCoordinate) throws Exception {
        return String.format(
                "%s,%s,%s",
                waypointPoiCoordinate.getLatitude(),
                waypointPoiCoordinate.getLongitude(),
                waypointPoiCoordinate.getAltitude()
        );
    }
}
