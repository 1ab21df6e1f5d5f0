/*
 * Holds mission-wide settings as one XML element for Simple XML. The first two elements are
 * required and the rest may be null, in which case they are omitted. Lombok supplies the accessors
 * and both constructors, and only the transition speed setter is written by hand.
 */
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
import wpml.mapping.ExecuteRcLostActionType;
import wpml.mapping.ExitOnRcLostType;
import wpml.mapping.FinishActionType;
import wpml.mapping.FlyToWaylineMode;
import wpml.utils.RoundUtil;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
@Root
public class MissionConfig {
    /**
    定义航线携带的全局参数
    */
    // 定义模型航线到起始点的飞行方式
    @Element
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private FlyToWaylineMode flyToWaylineMode;

    // 定义航线飞行完成后的动作
    @Element
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private FinishActionType finishAction;

    // 是否开启失控动作
    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private ExitOnRcLostType exitOnRCLost;

    // 定义失控后执行的动作
    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private ExecuteRcLostActionType executeRCLostAction;

    // 定义安全起飞高度
    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Integer takeOffSecurityHeight;

    // 起飞到航线过渡航段的全局飞行速度
    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Double globalTransitionalSpeed;

    /**
     * Nested element whose own droneEnumValue is required, so that value must be set whenever this
     * field is non-null.
     */
    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private DroneInfo droneInfo;

    /**
     * Inline, so each PayloadInfo is written as a direct child with no wrapping list element; a
     * null list writes nothing.
     */
    @ElementList(required = false, inline = true)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private List<PayloadInfo> payloadInfo;

    /**
     * Replaces the Lombok setter so that it rounds through RoundUtil.roundSpeed. The all-args
     * constructor and XML parsing both set the field directly, so values that arrive by those
     * routes are not rounded.
     */
    public void setGlobalTransitionalSpeed(Double globalTransitionalSpeed) {
        this.globalTransitionalSpeed = RoundUtil.roundSpeed(globalTransitionalSpeed);
    }
}
