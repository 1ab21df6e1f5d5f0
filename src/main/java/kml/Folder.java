package kml;

/**
 * KML Folder: a container of features.
 */
public class Folder extends Container {
}
