// Stand-in for Model of the aircraft maker's Mobile SDK 4: the model of the connected product.
package dji.common.product;

public enum Model {
    MATRICE_300_RTK;

    /** The model's name as shown to the user: here the constant's own name. */
    public String getDisplayName() {
        return name();
    }
}
