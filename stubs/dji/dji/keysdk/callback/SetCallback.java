// Stand-in for SetCallback of the aircraft maker's Mobile SDK 4: the result of setting a key.
package dji.keysdk.callback;

import dji.common.error.DJIError;

public interface SetCallback {
    void onSuccess();

    void onFailure(DJIError error);
}
