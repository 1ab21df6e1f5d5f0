// Stand-in for RTKNetworkServiceProvider of the aircraft maker's Mobile SDK 4: keeps the custom
// network RTK (NTRIP) settings and runs the service channel: started with valid settings it
// connects and transmits corrections, otherwise the request is rejected; stopped it is disabled.
// No caster is contacted.
package dji.sdk.network;

import dji.common.error.DJIError;
import dji.common.error.DJIRTKNetworkServiceError;
import dji.common.flightcontroller.rtk.NetworkServiceChannelState;
import dji.common.flightcontroller.rtk.NetworkServiceSettings;
import dji.common.flightcontroller.rtk.NetworkServiceState;
import dji.common.util.CommonCallbacks;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds one shared instance with the custom settings and the last reported state.
 * startNetworkService checks the settings and pushes each resulting state to every registered
 * callback in order, then completes with no error whether or not the settings were valid.
 * stopNetworkService pushes DISABLED. report stores the state under the lock and calls the
 * callbacks after releasing it.
 */
public class RTKNetworkServiceProvider {
    private static RTKNetworkServiceProvider instance;

    private final List<NetworkServiceState.Callback> callbacks = new CopyOnWriteArrayList<>();
    private NetworkServiceSettings settings;
    private NetworkServiceState state = new NetworkServiceState(NetworkServiceChannelState.DISABLED, null);

    private RTKNetworkServiceProvider() {
    }

    public static synchronized RTKNetworkServiceProvider getInstance() {
        if (instance == null) instance = new RTKNetworkServiceProvider();
        return instance;
    }

    public synchronized void setCustomNetworkSettings(NetworkServiceSettings settings) {
        this.settings = settings;
    }

    public synchronized NetworkServiceSettings getCustomNetworkSettings() {
        return settings;
    }

    public void startNetworkService(CommonCallbacks.CompletionCallback<DJIError> callback) {
        NetworkServiceSettings current = getCustomNetworkSettings();
        if (current == null || !current.isValid()) {
            report(new NetworkServiceState(NetworkServiceChannelState.INVALID_REQUEST, DJIRTKNetworkServiceError.INVALID_SETTINGS));
        } else {
            report(new NetworkServiceState(NetworkServiceChannelState.CONNECTING, null));
            report(new NetworkServiceState(NetworkServiceChannelState.TRANSMITTING, null));
        }
        if (callback != null) callback.onResult(null);
    }

    public void stopNetworkService(CommonCallbacks.CompletionCallback<DJIError> callback) {
        report(new NetworkServiceState(NetworkServiceChannelState.DISABLED, null));
        if (callback != null) callback.onResult(null);
    }

    /** Adds a state callback and tells it the current state at once. */
    public void addNetworkServiceStateCallback(NetworkServiceState.Callback callback) {
        callbacks.add(callback);
        NetworkServiceState current;
        synchronized (this) {
            current = state;
        }
        callback.onNetworkServiceStateUpdate(current);
    }

    public void removeNetworkServiceStateCallback(NetworkServiceState.Callback callback) {
        callbacks.remove(callback);
    }

    private void report(NetworkServiceState newState) {
        synchronized (this) {
            state = newState;
        }
        for (NetworkServiceState.Callback callback : callbacks) {
            callback.onNetworkServiceStateUpdate(newState);
        }
    }
}
