/*
 * Maps the aircraft identity to two namespaced XML elements, with Lombok accessors on each field.
 */
package wpml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@AllArgsConstructor
@Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
public class DroneInfo {
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    @Element
    @Getter
    @Setter
    private Integer droneEnumValue;

    /**
     * Optional, unlike the main value, so it may stay null and is then left out of the XML.
     */
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    @Element(required = false)
    @Getter
    @Setter
    private Integer droneSubEnumValue;
}
