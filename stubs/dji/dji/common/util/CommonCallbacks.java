// Stand-in for CommonCallbacks of the aircraft maker's Mobile SDK 4: the completion callbacks of
// its asynchronous calls.
package dji.common.util;

import dji.common.error.DJIError;

public class CommonCallbacks {
    /** Gets null on success, else the error. */
    public interface CompletionCallback<T extends DJIError> {
        void onResult(T error);
    }

    public interface CompletionCallbackWith<T> {
        void onSuccess(T value);

        void onFailure(DJIError error);
    }
}
