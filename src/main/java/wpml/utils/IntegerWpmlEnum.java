package wpml.utils;

/**
 * Mapped with key -> format in xml
 */
public interface IntegerWpmlEnum {

    /**
     * @return value to marshall with in an xml.
     */
    Integer getKey();
}
