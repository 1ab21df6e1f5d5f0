package wpml.utils;

/**
 * Mapped with key -> format in xml
 */
public interface StringWpmlEnum {

    /**
     * @return value to marshall with in an xml.
     */
    String getKey();
}
