/*
 * Sets how the aircraft turns between waypoints, as XML: the turn mode is required, while the
 * damping distance is optional and omitted when null.
 */
package wpml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import wpml.mapping.WaypointTurnMode;

/**
 * Lombok's all-args constructor takes the mode first, then the distance.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
public class WaypointTurnParam {
    /**
     * 航点间飞行器转弯逻辑
     */
    @Element
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private WaypointTurnMode waypointTurnMode;

    /**
     * 飞行器开始减速距离
     */
    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Double waypointTurnDampingDist;
}
