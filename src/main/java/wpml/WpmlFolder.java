/*
 * Maps a folder element of the wpml document for the Simple XML serializer. The kml Folder base
 * supplies the standard folder content, and the fields here add route-level settings in a separate
 * namespace. Reading and writing go through the field annotations, so the plain getters and
 * setters serve only Java callers. The feature list is the exception: its overridden accessors
 * carry the union mapping, which makes nested Folder and Placemark elements come back as
 * WpmlFolder and WpmlPlacemark so that their extra fields are read at all.
 */
package wpml;

import java.util.List;

import kml.Document;
import kml.Feature;
import kml.Folder;
import kml.GroundOverlay;
import kml.NetworkLink;
import kml.PhotoOverlay;
import kml.ScreenOverlay;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Namespace;

import wpml.mapping.ExecuteHeightMode;
import wpml.mapping.GimbalPitchMode;
import wpml.mapping.TemplateType;
import wpml.mapping.WaypointTurnMode;

/**
 * Fields are boxed types that stay null when their element is absent. A null optional field is
 * left out on write.
 */
public class WpmlFolder extends Folder {

    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private TemplateType templateType;

    /**
     * Declared required, so a folder read without this element fails, and it must be set before
     * this object is written.
     */
    @Element
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Integer templateId;

    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private ExecuteHeightMode executeHeightMode;

    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Integer waylineId;

    /**
     * Unlike the scalar settings around it, this field carries no namespace annotation, so adding
     * one changes the XML shape.
     */
    @Element(required = false)
    private WaylineCoordinateSysParam waylineCoordinateSysParam;

    /**
     * The second required field of this class; the same read and write rule as templateId holds.
     */
    @Element
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Double autoFlightSpeed;

    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Double globalHeight;

    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Boolean caliFlightEnable;

    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private GimbalPitchMode gimbalPitchMode;

    /**
     * Folder-level heading settings. WpmlPlacemark keeps its own WaypointHeadingParam plus a
     * useGlobalHeadingParam flag beside it.
     */
    @Element(required = false)
    private WaypointHeadingParam globalWaypointHeadingParam;

    /**
     * Folder-level turn mode. Placemarks hold a WaypointTurnParam and a useGlobalTurnParam flag on
     * their side.
     */
    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private WaypointTurnMode globalWaypointTurnMode;

    /**
     * Folder-level counterpart of the useStraightLine field on WpmlPlacemark.
     */
    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Boolean globalUseStraightLine;

    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Double distance;

    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Double duration;

    /**
     * Optional payload settings, written in the same namespace as the scalar fields.
     */
    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private PayloadParam payloadParam;



    public TemplateType getTemplateType() {
        return templateType;
    }

    public void setTemplateType(TemplateType templateType) {
        this.templateType = templateType;
    }

    public Integer getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Integer templateId) {
        this.templateId = templateId;
    }

    public ExecuteHeightMode getExecuteHeightMode() {
        return executeHeightMode;
    }

    public void setExecuteHeightMode(ExecuteHeightMode executeHeightMode) {
        this.executeHeightMode = executeHeightMode;
    }

    public Integer getWaylineId() {
        return waylineId;
    }

    public void setWaylineId(Integer waylineId) {
        this.waylineId = waylineId;
    }

    public WaylineCoordinateSysParam getWaylineCoordinateSysParam() {
        return waylineCoordinateSysParam;
    }

    public void setWaylineCoordinateSysParam(WaylineCoordinateSysParam waylineCoordinateSysParam) {
        this.waylineCoordinateSysParam = waylineCoordinateSysParam;
    }

    public Double getAutoFlightSpeed() {
        return autoFlightSpeed;
    }

    /**
     * Stores the value unchanged, unlike WpmlPlacemark.setWaypointSpeed, which rounds.
     */
    public void setAutoFlightSpeed(Double autoFlightSpeed) {
        this.autoFlightSpeed = autoFlightSpeed;
    }

    public Double getGlobalHeight() {
        return globalHeight;
    }

    public void setGlobalHeight(Double globalHeight) {
        this.globalHeight = globalHeight;
    }

    public Boolean getCaliFlightEnable() {
        return caliFlightEnable;
    }

    public void setCaliFlightEnable(Boolean caliFlightEnable) {
        this.caliFlightEnable = caliFlightEnable;
    }

    public GimbalPitchMode getGimbalPitchMode() {
        return gimbalPitchMode;
    }

    public void setGimbalPitchMode(GimbalPitchMode gimbalPitchMode) {
        this.gimbalPitchMode = gimbalPitchMode;
    }

    public WaypointHeadingParam getGlobalWaypointHeadingParam() {
        return globalWaypointHeadingParam;
    }

    public void setGlobalWaypointHeadingParam(WaypointHeadingParam globalWaypointHeadingParam) {
        this.globalWaypointHeadingParam = globalWaypointHeadingParam;
    }

    public WaypointTurnMode getGlobalWaypointTurnMode() {
        return globalWaypointTurnMode;
    }

    public void setGlobalWaypointTurnMode(WaypointTurnMode globalWaypointTurnMode) {
        this.globalWaypointTurnMode = globalWaypointTurnMode;
    }

    public Boolean getGlobalUseStraightLine() {
        return globalUseStraightLine;
    }

    public void setGlobalUseStraightLine(Boolean globalUseStraightLine) {
        this.globalUseStraightLine = globalUseStraightLine;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public Double getDuration() {
        return duration;
    }

    public void setDuration(Double duration) {
        this.duration = duration;
    }

    public PayloadParam getPayloadParam() {
        return payloadParam;
    }

    public void setPayloadParam(PayloadParam payloadParam) {
        this.payloadParam = payloadParam;
    }

    /**
     * Each list entry becomes an inline element named by its runtime type, with no wrapper
     * element. On read, Folder and Placemark tags build the wpml subclasses rather than the plain
     * kml ones, so nesting keeps the extra fields.
     */
    @ElementListUnion({
            @ElementList(entry = "Document", type = Document.class, inline = true, required = false),
            @ElementList(entry = "Folder", type = WpmlFolder.class, inline = true, required = false),
            @ElementList(entry = "NetworkLink", type = NetworkLink.class, inline = true, required = false),
            @ElementList(entry = "Placemark", type = WpmlPlacemark.class, inline = true, required = false),
            @ElementList(entry = "GroundOverlay", type = GroundOverlay.class, inline = true, required = false),
            @ElementList(entry = "PhotoOverlay", type = PhotoOverlay.class, inline = true, required = false),
            @ElementList(entry = "ScreenOverlay", type = ScreenOverlay.class, inline = true, required = false)
    })
    @Override
    public List<Feature> getFeatureList() {
        // Returns the list held by the base Folder; no second copy is kept here.
        return super.getFeatureList();
    }

    /**
     * Carries the same union as the getter so the library can pair both accessors as one property;
     * changing one without the other breaks that pairing.
     */
    @ElementListUnion({
            @ElementList(entry = "Document", type = Document.class, inline = true, required = false),
            @ElementList(entry = "Folder", type = WpmlFolder.class, inline = true, required = false),
            @ElementList(entry = "NetworkLink", type = NetworkLink.class, inline = true, required = false),
            @ElementList(entry = "Placemark", type = WpmlPlacemark.class, inline = true, required = false),
            @ElementList(entry = "GroundOverlay", type = GroundOverlay.class, inline = true, required = false),
            @ElementList(entry = "PhotoOverlay", type = PhotoOverlay.class, inline = true, required = false),
            @ElementList(entry = "ScreenOverlay", type = ScreenOverlay.class, inline = true, required = false)
    })
    @Override
    public void setFeatureList(List<Feature> featureList) {
        super.setFeatureList(featureList);
    }

}
