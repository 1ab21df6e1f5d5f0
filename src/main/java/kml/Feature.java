package kml;

import org.simpleframework.xml.Element;

import lombok.Getter;
import lombok.Setter;

/**
 * Base of every KML feature (documents, folders, placemarks, links and overlays). Written in the
 * document's default KML namespace; both elements are optional and left out when null.
 */
@Getter
@Setter
public abstract class Feature {
    @Element(required = false)
    private String name;

    @Element(required = false)
    private String description;
}
