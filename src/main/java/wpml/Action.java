package wpml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import wpml.mapping.ActionActuatorFunc;

/**
 * One action of an action group: what to do and with which parameters.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
@Root(name = "action")
public class Action {
    /**
     * Unique within its action group.
     */
    @Element
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Integer actionId;

    @Element
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private ActionActuatorFunc actionActuatorFunc;

    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private ActionActuatorFuncParam actionActuatorFuncParam;
}
