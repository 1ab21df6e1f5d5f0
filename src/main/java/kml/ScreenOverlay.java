package kml;

/**
 * KML ScreenOverlay. Only the common feature elements are mapped.
 */
public class ScreenOverlay extends Feature {
}
