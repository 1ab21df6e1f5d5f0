/*
 * Holds the parameter elements of one action for Simple XML, each in the wpmz namespace. Lombok
 * makes the getters, the remaining setters and the no-argument constructor. The three angle
 * setters written here replace Lombok's, so values set through them are stored as
 * RoundUtil.roundDegrees returns them. Simple XML fills annotated fields directly when reading, so
 * values read from a file keep the precision they were written with.
 */
package wpml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import wpml.mapping.AircraftPathMode;
import wpml.mapping.GimbalRotateMode;
import wpml.mapping.RecordPointCloudOperations;
import wpml.utils.RoundUtil;

/**
 * Parameters of one action. Each actuator function uses its own subset; every element is optional
 * and left out when null. Angles are rounded to two decimals when set.
 */
@Getter
@Setter
@NoArgsConstructor
@Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
public class ActionActuatorFuncParam {
    /**
     * takePhoto, startRecord, stopRecord, focus, zoom, gimbalRotate
     */
    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Integer payloadPositionIndex;

    /**
     * takePhoto, startRecord
     */
    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private String fileSuffix;

    /**
     * gimbalRotate
     */
    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private GimbalRotateMode gimbalRotateMode;

    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Boolean gimbalPitchRotateEnable;

    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Double gimbalPitchRotateAngle;

    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Boolean gimbalYawRotateEnable;

    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Double gimbalYawRotateAngle;

    /**
     * rotateYaw
     */
    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Double aircraftHeading;

    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private AircraftPathMode aircraftPathMode;

    /**
     * hover, in seconds
     */
    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Double hoverTime;

    /**
     * zoom
     */
    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Double focalLength;

    /**
     * recordPointCloud
     */
    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private RecordPointCloudOperations recordPointCloudOperate;

    /**
     * Lombok generates no setter where one of this name exists, so this is the only setter; the
     * getter later returns the rounded value, not the argument.
     */
    public void setGimbalPitchRotateAngle(Double gimbalPitchRotateAngle) {
        this.gimbalPitchRotateAngle = RoundUtil.roundDegrees(gimbalPitchRotateAngle);
    }

    public void setGimbalYawRotateAngle(Double gimbalYawRotateAngle) {
        this.gimbalYawRotateAngle = RoundUtil.roundDegrees(gimbalYawRotateAngle);
    }

    /**
     * The heading goes through the same degree rounding as the two gimbal angles.
     */
    public void setAircraftHeading(Double aircraftHeading) {
        this.aircraftHeading = RoundUtil.roundDegrees(aircraftHeading);
    }
}
