// Stand-in for the helper that the aircraft maker's Mobile SDK 4 has the app install before any
// other SDK call (it unpacks and loads the SDK's native parts); the stand-in has none, so there is
// nothing to install.
package com.cySdkyc.clx;

import android.app.Application;

public final class Helper {
    private Helper() {
    }

    public static void install(Application application) {
    }
}
