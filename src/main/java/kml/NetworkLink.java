package kml;

/**
 * KML NetworkLink. Only the common feature elements are mapped.
 */
public class NetworkLink extends Feature {
}
