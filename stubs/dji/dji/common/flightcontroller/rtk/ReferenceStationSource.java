// Stand-in for ReferenceStationSource of the aircraft maker's Mobile SDK 4: where the RTK module
// takes its corrections from.
package dji.common.flightcontroller.rtk;

public enum ReferenceStationSource {
    NONE, NETWORK_RTK, BASE_STATION, DPS, CUSTOM_NETWORK_SERVICE, UNKNOWN;

    public interface Callback {
        void onReferenceStationSourceUpdate(ReferenceStationSource source);
    }
}
