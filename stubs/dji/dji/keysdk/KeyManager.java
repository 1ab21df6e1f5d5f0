// Stand-in for KeyManager of the aircraft maker's Mobile SDK 4: reads and sets the values that the
// (simulated) aircraft keeps under each key, tells key listeners of changes and runs action keys.
package dji.keysdk;

import dji.common.error.DJIError;
import dji.keysdk.callback.ActionCallback;
import dji.keysdk.callback.KeyListener;
import dji.keysdk.callback.SetCallback;
import dji.stub.SimulatedAircraft;

public class KeyManager {
    private static final KeyManager INSTANCE = new KeyManager();

    private KeyManager() {
    }

    public static KeyManager getInstance() {
        return INSTANCE;
    }

    /** The key's current value, or null while the aircraft has none for it. */
    public Object getValue(DJIKey key) {
        return SimulatedAircraft.get().getValue(key);
    }

    public void setValue(DJIKey key, Object value, SetCallback callback) {
        DJIError error = SimulatedAircraft.get().trySetValue(key, value);
        if (callback == null) return;
        if (error == null) callback.onSuccess();
        else callback.onFailure(error);
    }

    public void performAction(DJIKey key, ActionCallback callback, Object... args) {
        DJIError error = SimulatedAircraft.get().performAction(key, args);
        if (callback == null) return;
        if (error == null) callback.onSuccess();
        else callback.onFailure(error);
    }

    public void addListener(DJIKey key, KeyListener listener) {
        SimulatedAircraft.get().addListener(key, listener);
    }

    /** Removes the listener from every key it listens to. */
    public void removeListener(KeyListener listener) {
        SimulatedAircraft.get().removeListener(listener);
    }
}
