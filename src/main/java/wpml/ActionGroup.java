package wpml;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Actions a placemark starts, run over the waypoints from the start to the end index once the
 * trigger fires. The mode is "sequence": the actions run one after another.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
@Root(name = "actionGroup")
public class ActionGroup {
    @Element
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Integer actionGroupId;

    @Element
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Integer actionGroupStartIndex;

    @Element
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Integer actionGroupEndIndex;

    @Element
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private String actionGroupMode;

    @Element
    private ActionTrigger actionTrigger;

    /**
     * Inline: each action is written directly under the group.
     */
    @ElementList(required = false, inline = true)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private List<Action> action;
}
