/*
 * Gives the route's coordinate and height reference as XML. Both modes are required, while the
 * ellipsoid height, height and position type may be null and are then left out.
 */
package wpml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import wpml.mapping.CoordinateMode;
import wpml.mapping.HeightMode;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
public class WaylineCoordinateSysParam {
    @Element
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private CoordinateMode coordinateMode;

    @Element
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private HeightMode heightMode;

    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Double ellipsoidHeight;

    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Double height;

    /**
     * Kept as free text, with no check on its value.
     */
    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private String positionType;
}
