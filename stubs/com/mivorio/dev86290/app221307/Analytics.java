// Stand-in for the outside event-tracking (analytics) service: the real one sent sessions and
// events to a remote tracker. This one only writes them to the log; nothing leaves the device.
package com.mivorio.dev86290.app221307;

import android.content.Context;
import android.util.Log;

public final class Analytics {

    private static final String TAG = "Analytics";

    private Analytics() {
    }

    public static void init(Context context) {
        Log.d(TAG, "init " + context.getClass().getSimpleName());
    }

    public static void startSession(Context context, String name) {
        Log.d(TAG, "start session " + name);
    }

    public static void endSession(Context context) {
        Log.d(TAG, "end session");
    }

    public static void trackEvent(String category, String action, String label) {
        Log.d(TAG, "event " + category + "/" + action + "/" + label);
    }

    public static void trackAction(String category, String action, String label) {
        Log.d(TAG, "action " + category + "/" + action + "/" + label);
    }

    public static void logEvent(String category, String action, String label) {
        Log.d(TAG, "log " + category + "/" + action + "/" + label);
    }
}
