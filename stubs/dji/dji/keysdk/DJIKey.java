// Stand-in for DJIKey of the aircraft maker's Mobile SDK 4: names one value or action of a
// component (component, sub-component, component index and parameter name). Two keys that name
// the same thing are equal, so KeyManager keeps one value per key.
package dji.keysdk;

import java.util.Objects;

public abstract class DJIKey {
    private final String component;
    private final String subComponent;
    private final int index;
    private final String param;

    DJIKey(String component, String subComponent, int index, String param) {
        this.component = component;
        this.subComponent = subComponent;
        this.index = index;
        this.param = param;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DJIKey)) return false;
        DJIKey other = (DJIKey) o;
        return index == other.index && component.equals(other.component)
                && Objects.equals(subComponent, other.subComponent) && param.equals(other.param);
    }

    @Override
    public int hashCode() {
        return Objects.hash(component, subComponent, index, param);
    }

    @Override
    public String toString() {
        return component + "/" + index + (subComponent != null ? "/" + subComponent : "") + "/" + param;
    }
}
