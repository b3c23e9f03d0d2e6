// Stand-in for Firebase Analytics (the served client needs a Firebase project and Google's servers):
// each event, with its parameters, and each user property and screen is recorded to Logcat under the
// tag "FirebaseAnalytics", while collection is enabled.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeMap;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private boolean enabled = true;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        // Held in memory only here; the real setting persists across launches.
        this.enabled = enabled;
    }

    public void setUserProperty(String name, String value) {
        record("user_property " + name + "=" + value);
    }

    public void logEvent(String name, Bundle params) {
        TreeMap<String, Object> values = new TreeMap<>();
        if (params != null) {
            for (String key : params.keySet()) values.put(key, params.get(key));
        }
        record("event " + name + " " + values);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        record("screen " + screenName);
    }

    private void record(String entry) {
        if (enabled) Log.i("FirebaseAnalytics", entry);
    }
}
