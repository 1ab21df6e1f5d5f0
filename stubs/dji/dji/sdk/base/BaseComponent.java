// Stand-in for BaseComponent of the aircraft maker's Mobile SDK 4: a component of the product.
package dji.sdk.base;

public abstract class BaseComponent {
    public BaseComponent() {
    }

    /** The component's index among components of its kind; the simulated aircraft has one of each. */
    public int getIndex() {
        return 0;
    }
}
