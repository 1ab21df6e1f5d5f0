package kml;

/**
 * KML PhotoOverlay. Only the common feature elements are mapped.
 */
public class PhotoOverlay extends Feature {
}
