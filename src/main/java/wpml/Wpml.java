package wpml;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A WPML file (template.kml or waylines.wpml): a KML root whose Document carries the file
 * information, the mission configuration and one folder per template or wayline. The KML
 * namespace is the default one and the WPML elements get the "wpml" prefix.
 */
@Getter
@Setter
@NoArgsConstructor
@Root(name = "kml")
@Namespace(reference = "http://www.opengis.net/kml/2.2")
@NamespaceList({
        @Namespace(reference = "http://www.opengis.net/kml/2.2"),
        @Namespace(prefix = "wpml", reference = "http://www.dji.com/wpmz/1.0.6")
})
public class Wpml {
    @Path("Document")
    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private String author;

    /**
     * Milliseconds since the epoch.
     */
    @Path("Document")
    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Long createTime;

    @Path("Document")
    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Long updateTime;

    @Path("Document")
    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private MissionConfig missionConfig;

    /**
     * Template folders in template.kml, wayline folders in waylines.wpml.
     */
    @Path("Document")
    @ElementList(entry = "Folder", inline = true, required = false)
    private List<WpmlFolder> folder;
}
