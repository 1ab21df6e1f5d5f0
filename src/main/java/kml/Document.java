package kml;

/**
 * KML Document: a container of features.
 */
public class Document extends Container {
}
