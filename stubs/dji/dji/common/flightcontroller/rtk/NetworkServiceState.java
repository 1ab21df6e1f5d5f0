// Stand-in for NetworkServiceState of the aircraft maker's Mobile SDK 4: the state of the network
// RTK service channel and its error, if any.
package dji.common.flightcontroller.rtk;

import dji.common.error.DJIRTKNetworkServiceError;

public class NetworkServiceState {
    private final NetworkServiceChannelState channelState;
    private final DJIRTKNetworkServiceError error;

    public NetworkServiceState(NetworkServiceChannelState channelState, DJIRTKNetworkServiceError error) {
        this.channelState = channelState;
        this.error = error;
    }

    public NetworkServiceChannelState getChannelState() {
        return channelState;
    }

    public DJIRTKNetworkServiceError getError() {
        return error;
    }

    @Override
    public String toString() {
        return "NetworkServiceState{channelState=" + channelState + ", error=" + error + "}";
    }

    public interface Callback {
        void onNetworkServiceStateUpdate(NetworkServiceState state);
    }
}
