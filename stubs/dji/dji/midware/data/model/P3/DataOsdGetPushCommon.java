// Stand-in for DataOsdGetPushCommon of the aircraft maker's Mobile SDK 4: here only its
// RcModeChannel, the position of the remote controller's flight-mode switch.
package dji.midware.data.model.P3;

public class DataOsdGetPushCommon {
    private DataOsdGetPushCommon() {
    }

    public enum RcModeChannel {
        CHANNEL_MANUAL, CHANNEL_A, CHANNEL_P, CHANNEL_NAV, CHANNEL_FPV, CHANNEL_FARM, CHANNEL_S, CHANNEL_F,
        CHANNEL_M, CHANNEL_G, CHANNEL_T, CHANNEL_UNKNOWN
    }
}
