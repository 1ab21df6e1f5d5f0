/*
 * Maps one custom payload action to XML through Simple XML as five namespaced child elements, all
 * required, so a null value fails on writing and an absent one fails on parsing; Lombok adds the
 * accessors and constructors.
 */
package wpml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
public class CustomPayloadActionInfo {
    /**
     * The all-fields constructor takes its values in declaration order: type, name, minimum,
     * maximum, index.
     */
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    @Element
    private Integer customActionType;

    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    @Element
    private String customActionName;

    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    @Element
    private Integer customActionMinParamValue;

    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    @Element
    private Integer customActionMaxParamValue;

    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    @Element
    private Integer customActionIndex;
}
