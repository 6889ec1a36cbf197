// Stand-in for the outside ad networks' common adapter: the real one loaded a network's banner
// into the screen. Networks here never have an ad ready, so nothing is ever shown.
package com.mivorio.dev86290.app221307;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class AdNetwork {

    /**
     * The handler that asked this network to show; set by NetworkFallbackHandler.
     */
    AdSource adSource;
    /**
     * True when this network shows in place of one that failed.
     */
    boolean fallback;

    public abstract View createView(LayoutInflater inflater);

    protected abstract int getAdWidth();

    protected abstract int getAdHeight();

    protected abstract boolean isReady();

    protected abstract boolean setupView(View adView);

    public abstract boolean initialize(Activity activity);

    public abstract boolean showAd(Activity activity, ViewGroup container, AdCallback callback);

    /**
     * No network here has a view of its own, so no view is found for this id.
     */
    int getAdViewId() {
        return View.NO_ID;
    }

    /**
     * Shows the ad in the given view when one is ready.
     */
    final boolean showAd(View adView) {
        return isReady() && setupView(adView);
    }
}
