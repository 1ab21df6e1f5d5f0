/*
 * Sets how the aircraft's heading behaves at a waypoint, as XML. The mode and angle are required,
 * so both must be non-null to serialize. The point of interest and the turn direction are
 * optional.
 */
package wpml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import wpml.mapping.WaypointHeadingMode;
import wpml.mapping.WaypointHeadingPathMode;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
public class WaypointHeadingParam {
    /**
     * 飞行器偏航角模式
     */
    @Element
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private WaypointHeadingMode waypointHeadingMode;

    /**
     * 飞行器偏航角
     */
    @Element
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Integer waypointHeadingAngle;

    /**
     * Nested WaypointPoiCoordinate element; when null it is left out of the XML.
     */
    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private WaypointPoiCoordinate waypointPoiPoint;

    /**
     * 飞行器偏航角转向方式
     */
    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private WaypointHeadingPathMode waypointHeadingPathMode;
}
