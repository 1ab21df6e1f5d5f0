package wpml;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Point of interest the aircraft faces, written as one "latitude,longitude,altitude" text by
 * WaypointPoiCoordinatesTransformer.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class WaypointPoiCoordinate {
    private Double latitude;
    private Double longitude;
    private Double altitude;
}
