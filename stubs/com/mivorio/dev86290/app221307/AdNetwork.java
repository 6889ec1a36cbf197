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

    // No network here has an ad: not ready, no size, no view, and nothing is set up or shown.
    public View createView(LayoutInflater inflater) {
        return null;
    }

    protected int getAdWidth() {
        return 0;
    }

    protected int getAdHeight() {
        return 0;
    }

    protected boolean isReady() {
        return false;
    }

    protected boolean setupView(View adView) {
        return false;
    }

    public boolean initialize(Activity activity) {
        return false;
    }

    public boolean showAd(Activity activity, ViewGroup container, AdCallback callback) {
        return false;
    }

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
