// Stand-in for ProductKey of the aircraft maker's Mobile SDK 4: names a value of the connected product. Each key-name constant holds its own name.
package dji.keysdk;

public class ProductKey extends DJIKey {
    public static final String FIRMWARE_PACKAGE_VERSION = "FIRMWARE_PACKAGE_VERSION";
    public static final String MODEL_NAME = "MODEL_NAME";
    public static final String IS_OSMO = "IS_OSMO";
    public static final String CONNECTION = "CONNECTION";
    public static final String HAS_REMOTE_CONTROLLER = "HAS_REMOTE_CONTROLLER";

    private ProductKey(String component, String subComponent, int index, String param) {
        super(component, subComponent, index, param);
    }

    public static ProductKey create(String param) {
        return new ProductKey("Product", null, 0, param);
    }
}
