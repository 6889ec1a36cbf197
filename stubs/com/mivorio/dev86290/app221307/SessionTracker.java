// Stand-in for the outside ad banner and session service: the real one put an ad banner in the
// screen's layout and kept a session with its server. This one shows no banner and reaches no
// server; every call is accepted and does nothing.
package com.mivorio.dev86290.app221307;

import android.app.Activity;
import android.widget.LinearLayout;

public final class SessionTracker {

    private SessionTracker() {
    }

    /**
     * The real service added its banner to the given layout; it is left as it is.
     */
    public static void init(Activity activity, LinearLayout container) {
    }

    public static void start() {
    }

    public static void stop() {
    }

    public static void pause() {
    }

    public static void resume(Activity activity) {
    }

    public static void stopRefresh() {
    }

    public static void onBackPressed(Activity activity) {
    }
}
