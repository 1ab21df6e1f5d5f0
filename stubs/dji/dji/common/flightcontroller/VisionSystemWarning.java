// Stand-in for VisionSystemWarning of the aircraft maker's Mobile SDK 4: the vision system's warning level.
package dji.common.flightcontroller;

public enum VisionSystemWarning {
    SAFE,
    DANGEROUS,
    INVALID,
    UNKNOWN
}
