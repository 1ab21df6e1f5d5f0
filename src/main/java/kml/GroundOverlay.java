package kml;

/**
 * KML GroundOverlay. Only the common feature elements are mapped.
 */
public class GroundOverlay extends Feature {
}
