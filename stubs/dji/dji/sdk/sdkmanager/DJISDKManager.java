// Stand-in for DJISDKManager of the aircraft maker's Mobile SDK 4: registers the app (always
// successfully) and, when the app asks for the product connection, connects the simulated aircraft
// (model MATRICE_300_RTK) with its remote controller, telling the app's callback of registration
// and of the product's connection.
package dji.sdk.sdkmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import dji.common.error.DJIError;
import dji.common.error.DJISDKError;
import dji.keysdk.KeyManager;
import dji.sdk.base.BaseComponent;
import dji.sdk.base.BaseProduct;
import dji.sdk.products.Aircraft;
import dji.stub.SimulatedAircraft;

public class DJISDKManager {
    private static DJISDKManager instance;

    private final Aircraft aircraft = new Aircraft(null);
    private SDKManagerCallback callback;
    private boolean registered;
    private boolean callbackRunInUIThread = true;

    private DJISDKManager() {
    }

    public static synchronized DJISDKManager getInstance() {
        if (instance == null) instance = new DJISDKManager();
        return instance;
    }

    /** The connected product, or null while none is connected. */
    public BaseProduct getProduct() {
        return registered && SimulatedAircraft.get().isConnected() ? aircraft : null;
    }

    /** The key manager, available once the app is registered. */
    public KeyManager getKeyManager() {
        return registered ? KeyManager.getInstance() : null;
    }

    public void registerApp(Context context, SDKManagerCallback callback) {
        synchronized (this) {
            this.callback = callback;
            registered = true;
        }
        deliver(() -> callback.onRegister(DJISDKError.REGISTRATION_SUCCESS));
    }

    /** Connects the aircraft behind the remote controller; false before registration. */
    public boolean startConnectionToProduct() {
        if (!registered) return false;
        SimulatedAircraft.get().connect();
        SDKManagerCallback callback = this.callback;
        if (callback != null) deliver(() -> callback.onProductConnect(aircraft));
        return true;
    }

    public void stopConnectionToProduct() {
        SimulatedAircraft.get().disconnect();
        SDKManagerCallback callback = this.callback;
        if (callback != null) deliver(callback::onProductDisconnect);
    }

    /** Whether the callbacks run on the main thread (the default) or on the calling thread. */
    public void setCallbackRunInUIThread(boolean callbackRunInUIThread) {
        this.callbackRunInUIThread = callbackRunInUIThread;
    }

    private void deliver(Runnable call) {
        if (callbackRunInUIThread) new Handler(Looper.getMainLooper()).post(call);
        else call.run();
    }

    public interface SDKManagerCallback {
        void onRegister(DJIError error);

        void onProductDisconnect();

        void onProductConnect(BaseProduct product);

        void onProductChanged(BaseProduct product);

        void onComponentChange(BaseProduct.ComponentKey key, BaseComponent oldComponent, BaseComponent newComponent);

        void onInitProcess(DJISDKInitEvent event, int totalProcess);

        void onDatabaseDownloadProgress(long current, long total);
    }
}
