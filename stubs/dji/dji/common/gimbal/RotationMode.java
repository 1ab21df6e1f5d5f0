// Stand-in for RotationMode of the aircraft maker's Mobile SDK 4: how a gimbal rotation is given.
package dji.common.gimbal;

public enum RotationMode {
    RELATIVE_ANGLE,
    ABSOLUTE_ANGLE,
    SPEED
}
