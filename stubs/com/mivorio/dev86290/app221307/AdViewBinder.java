// Stand-in for the outside ad mediation's view lookup: finds a network's ad view inside the
// banner layout.
package com.mivorio.dev86290.app221307;

import android.view.View;

public final class AdViewBinder {

    private AdViewBinder() {
    }

    public static View findAdView(View container, int id) {
        return container.findViewById(id);
    }
}
