/*
 * Maps a placemark element with per-point route settings: index, heights, speed, heading and turn
 * parameters, flags for using folder-level values, and inline action groups. Instances are created
 * when WpmlFolder's feature list reads a Placemark tag.
 */
package wpml;

import java.util.List;

import kml.Placemark;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;

import wpml.utils.RoundUtil;

/**
 * Five fields are required: index, waypointSpeed, waypointHeadingParam, waypointTurnParam and
 * useGlobalHeight. All must be set before writing and present when reading.
 */
public class WpmlPlacemark extends Placemark {

    @Element
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Integer index;

    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Double ellipsoidHeight;

    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Double height;

    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Double executeHeight;

    @Element
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Double waypointSpeed;

    @Element
    private WaypointHeadingParam waypointHeadingParam;

    @Element
    private WaypointTurnParam waypointTurnParam;

    @Element
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Boolean useGlobalHeight;

    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Boolean useGlobalSpeed;

    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Boolean useGlobalHeadingParam;

    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Boolean useGlobalTurnParam;

    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Boolean useStraightLine;

    /**
     * Each ActionGroup is written as a sibling element with no wrapper list. A null list writes
     * nothing.
     */
    @ElementList(required = false, inline = true)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private List<ActionGroup> actionGroup;


    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public Double getEllipsoidHeight() {
        return ellipsoidHeight;
    }

    public void setEllipsoidHeight(Double ellipsoidHeight) {
        this.ellipsoidHeight = ellipsoidHeight;
    }

    public Double getHeight() {
        return height;
    }

    public void setHeight(Double height) {
        this.height = height;
    }

    public Double getExecuteHeight() {
        return executeHeight;
    }

    public void setExecuteHeight(Double executeHeight) {
        this.executeHeight = executeHeight;
    }

    public Double getWaypointSpeed() {
        return waypointSpeed;
    }

    public void setWaypointSpeed(Double waypointSpeed) {
        // The value passes through RoundUtil.roundSpeed, so the getter may not return the
        // argument. Parsing fills the annotated field directly, so values read from XML skip this
        // rounding.
        this.waypointSpeed = RoundUtil.roundSpeed(waypointSpeed);
    }

    public WaypointHeadingParam getWaypointHeadingParam() {
        return waypointHeadingParam;
    }

    public void setWaypointHeadingParam(WaypointHeadingParam waypointHeadingParam) {
        this.waypointHeadingParam = waypointHeadingParam;
    }

    public WaypointTurnParam getWaypointTurnParam() {
        return waypointTurnParam;
    }

    public void setWaypointTurnParam(WaypointTurnParam waypointTurnParam) {
        this.waypointTurnParam = waypointTurnParam;
    }

    public Boolean getUseGlobalHeight() {
        return useGlobalHeight;
    }

    public void setUseGlobalHeight(Boolean useGlobalHeight) {
        this.useGlobalHeight = useGlobalHeight;
    }

    public Boolean getUseGlobalSpeed() {
        return useGlobalSpeed;
    }

    public void setUseGlobalSpeed(Boolean useGlobalSpeed) {
        this.useGlobalSpeed = useGlobalSpeed;
    }

    public Boolean getUseGlobalHeadingParam() {
        return useGlobalHeadingParam;
    }

    public void setUseGlobalHeadingParam(Boolean useGlobalHeadingParam) {
        this.useGlobalHeadingParam = useGlobalHeadingParam;
    }

    public Boolean getUseGlobalTurnParam() {
        return useGlobalTurnParam;
    }

    public void setUseGlobalTurnParam(Boolean useGlobalTurnParam) {
        this.useGlobalTurnParam = useGlobalTurnParam;
    }

    public Boolean getUseStraightLine() {
        return useStraightLine;
    }

    public void setUseStraightLine(Boolean useStraightLine) {
        this.useStraightLine = useStraightLine;
    }

    public List<ActionGroup> getActionGroup() {
        return actionGroup;
    }

    public void setActionGroup(List<ActionGroup> actionGroup) {
        this.actionGroup = actionGroup;
    }

}
