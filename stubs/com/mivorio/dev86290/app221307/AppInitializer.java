// Stand-in for the outside app set-up service that the screens start once they are created
// (remote configuration and first-run registration). It has nothing to set up here.
package com.mivorio.dev86290.app221307;

import android.app.Activity;

public final class AppInitializer {

    private AppInitializer() {
    }

    public static void init(Activity activity) {
    }
}
