package wpml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import wpml.mapping.ActionTriggerType;
import wpml.utils.RoundUtil;

/**
 * When an action group runs. The parameter is the interval (seconds or meters) of the multiple
 * timing and distance triggers and is left out for reachPoint.
 */
@Getter
@Setter
@NoArgsConstructor
@Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
public class ActionTrigger {
    @Element
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private ActionTriggerType actionTriggerType;

    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Double actionTriggerParam;

    public ActionTrigger(ActionTriggerType actionTriggerType, Double actionTriggerParam) {
        this.actionTriggerType = actionTriggerType;
        setActionTriggerParam(actionTriggerParam);
    }

    public void setActionTriggerParam(Double actionTriggerParam) {
        this.actionTriggerParam = RoundUtil.roundTriggerParam(actionTriggerParam);
    }
}
