// Stand-in for Fabric Crashlytics, the crash reporting service: logs and non-fatal exceptions go to Logcat.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public static void logException(Throwable throwable) {
        // Only logged here; no report is sent.
        Log.e("Crashlytics", "Non-fatal exception", throwable);
    }
}
