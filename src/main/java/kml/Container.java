/*
 * Holds a container's child features for Simple XML. When reading, each child element whose name
 * appears in the union becomes an instance of the matching class in the list; when writing, each
 * entry's class picks its element name.
 */
package kml;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;

/**
 * A feature that holds other features, each written as an element named after its KML type. The
 * list is mapped on the getter and setter so that subclasses can re-declare it with their own
 * entry types.
 */
public abstract class Container extends Feature {
    /**
     * Stays null when no child features were read or set; the getter hands out this list itself.
     */
    private List<Feature> featureList;

    /**
     * Inline: children sit directly under the container with no wrapper element, and
     * required=false lets a container have none. Keep this union identical to the setter's.
     */
    @ElementListUnion({
            @ElementList(entry = "Document", type = Document.class, inline = true, required = false),
            @ElementList(entry = "Folder", type = Folder.class, inline = true, required = false),
            @ElementList(entry = "NetworkLink", type = NetworkLink.class, inline = true, required = false),
            @ElementList(entry = "Placemark", type = Placemark.class, inline = true, required = false),
            @ElementList(entry = "GroundOverlay", type = GroundOverlay.class, inline = true, required = false),
            @ElementList(entry = "PhotoOverlay", type = PhotoOverlay.class, inline = true, required = false),
            @ElementList(entry = "ScreenOverlay", type = ScreenOverlay.class, inline = true, required = false)
    })
    public List<Feature> getFeatureList() {
        return featureList;
    }

    @ElementListUnion({
            @ElementList(entry = "Document", type = Document.class, inline = true, required = false),
            @ElementList(entry = "Folder", type = Folder.class, inline = true, required = false),
            @ElementList(entry = "NetworkLink", type = NetworkLink.class, inline = true, required = false),
            @ElementList(entry = "Placemark", type = Placemark.class, inline = true, required = false),
            @ElementList(entry = "GroundOverlay", type = GroundOverlay.class, inline = true, required = false),
            @ElementList(entry = "PhotoOverlay", type = PhotoOverlay.class, inline = true, required = false),
            @ElementList(entry = "ScreenOverlay", type = ScreenOverlay.class, inline = true, required = false)
    })
    public void setFeatureList(List<Feature> featureList) {
        this.featureList = featureList;
    }
}
