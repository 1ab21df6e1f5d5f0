/*
 * Seven echo signal modes, each bound to a WPML string; getKey writes the string and the static
 * map reads it back into the constant.
 */
package wpml.mapping;

import java.util.HashMap;
import java.util.Map;

import wpml.utils.StringWpmlEnum;

/**
 * returnMode 回波信号模式参数
 */
public enum ReturnMode implements StringWpmlEnum {
    SINGLE_RETURN_STRONGEST("singleReturnStrongest"),
    DUAL_RETURN("dualReturn"),
    TRIPLE_RETURN("tripleReturn"),
    QUADRUPLE_RETURN("quadrupleReturn"),
    QUINTUPLE_RETURN("quintupleReturn"),
    OCTUPLE_RETURN("octupleReturn"),
    SEDECUPLE_RETURN("sedecupleReturn");

    private final String wpmlValue;

    public static final Map<String, ReturnMode> map = new HashMap<>();

    static {
        // Adds one entry for each of the seven constants, keyed by the private wpmlValue, so a
        // string can be turned back into its mode without reading that field.
        for (ReturnMode mode : ReturnMode.values()) {
            map.put(mode.wpmlValue, mode);
        }
    }

    ReturnMode(String wpmlValue){
        this.wpmlValue = wpmlValue;
    }

    @Override
    public String getKey() {
        return wpmlValue;
    }
}
