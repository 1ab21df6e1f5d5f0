// Stand-in for AndroidSchedulers of the Android bindings of the reactive library bundled with the
// aircraft maker's Mobile SDK 4: the scheduler of the app's main thread.
package dji.thirdparty.rx.android.schedulers;

import android.os.Handler;
import android.os.Looper;

import dji.thirdparty.rx.Scheduler;

public final class AndroidSchedulers {
    private AndroidSchedulers() {
    }

    public static Scheduler mainThread() {
        return new Scheduler() {
            private final Handler handler = new Handler(Looper.getMainLooper());

            @Override
            protected void execute(Runnable task) {
                handler.post(task);
            }
        };
    }
}
