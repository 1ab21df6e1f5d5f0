package kml;

import org.simpleframework.xml.Element;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A KML point. Its coordinates are written as "longitude,latitude[,altitude]" in degrees and meters.
 */
@Getter
@Setter
@NoArgsConstructor
public class Point {
    @Element
    private String coordinates;

    public Point(double longitude, double latitude) {
        this.coordinates = longitude + "," + latitude;
    }
}
