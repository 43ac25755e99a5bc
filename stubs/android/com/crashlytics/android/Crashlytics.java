// Local stand-in for Fabric's Crashlytics (com.crashlytics), which is not served; the
// crash-reporting service is not here, so exceptions are only logged.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }
}
