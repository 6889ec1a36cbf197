// Stand-in for the outside ad mediation's source of fallback ads: it picks the next network
// when one fails. Only the two calls this app makes are kept.
package com.mivorio.dev86290.app221307;

import android.view.View;

public interface AdSource {

    void resetFallbackIndex();

    void loadFallbackAd(View adView);
}
