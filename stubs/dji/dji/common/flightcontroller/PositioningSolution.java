// Stand-in for PositioningSolution of the aircraft maker's Mobile SDK 4: the RTK positioning solution.
package dji.common.flightcontroller;

public enum PositioningSolution {
    NONE,
    SINGLE_POINT,
    FLOAT,
    FIXED_POINT,
    UNKNOWN
}
