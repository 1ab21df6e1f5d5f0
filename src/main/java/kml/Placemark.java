package kml;

import org.simpleframework.xml.Element;

import lombok.Getter;
import lombok.Setter;

/**
 * A feature placed at a point.
 */
@Getter
@Setter
public class Placemark extends Feature {
    @Element(name = "Point", required = false)
    private Point point;
}
