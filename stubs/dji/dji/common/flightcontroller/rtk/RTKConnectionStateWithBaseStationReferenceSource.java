// Stand-in for RTKConnectionStateWithBaseStationReferenceSource of the aircraft maker's Mobile SDK 4: the RTK connection state with a base station.
package dji.common.flightcontroller.rtk;

public enum RTKConnectionStateWithBaseStationReferenceSource {
    IDLE,
    SCANNING,
    CONNECTING,
    CONNECTED,
    DISCONNECTED,
    UNKNOWN
}
