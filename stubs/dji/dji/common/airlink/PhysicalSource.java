// Stand-in for PhysicalSource of the aircraft maker's Mobile SDK 4: the physical video source behind a video feed.
package dji.common.airlink;

public enum PhysicalSource {
    EXT,
    LB,
    HDMI,
    AV,
    MAIN_CAM,
    FPV_CAM,
    LEFT_CAM,
    RIGHT_CAM,
    TOP_CAM,
    UNKNOWN
}
