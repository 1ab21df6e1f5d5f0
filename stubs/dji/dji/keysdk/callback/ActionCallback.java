// Stand-in for ActionCallback of the aircraft maker's Mobile SDK 4: the result of an action key.
package dji.keysdk.callback;

import dji.common.error.DJIError;

public interface ActionCallback {
    void onSuccess();

    void onFailure(DJIError error);
}
