/*
 * Describes one payload as an XML element in which every child is optional, so any field left null
 * is omitted. Lombok supplies the accessors and a no-arg constructor. The hand-written constructor
 * sets only the type, subtype and position, and the camera and sensor fields are left for the
 * setters.
 */
package wpml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import wpml.mapping.PayloadPosition;

@Getter
@Setter
@NoArgsConstructor
@Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
@Root
public class PayloadInfo {
    public PayloadInfo(Integer payloadEnumValue, Integer payloadSubEnumValue, PayloadPosition payloadPositionIndex) {
        this.payloadEnumValue = payloadEnumValue;
        this.payloadSubEnumValue = payloadSubEnumValue;
        this.payloadPositionIndex = payloadPositionIndex;
    }

    /**
     * 挂载类型
     */
    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Integer payloadEnumValue;

    /**
     * Subtype paired with payloadEnumValue; the three-argument constructor takes it second.
     */
    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Integer payloadSubEnumValue;

    /**
     * 挂载位置
     */
    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private PayloadPosition payloadPositionIndex;

    /**
     * This field and the ones after it stay null after the three-argument constructor and are
     * serialized only once they are set.
     */
    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private String customPayloadName;

    /**
     * Focal length, sensor and image sizes, and shot interval are stored as given, with no unit or
     * range check here.
     */
    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Double focalLength;

    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Double sensorW;

    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Double sensorH;

    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Integer imageW;

    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Integer imageH;

    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Double minShootInterval;
}
