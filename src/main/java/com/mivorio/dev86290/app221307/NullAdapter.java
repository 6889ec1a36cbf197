/*
 * Ad network that does nothing: it creates no view, reports a size of 0 by 0, is never ready, and
 * answers false to every setup, initialize and show request, so no ad is ever displayed through
 * it.
 */
package com.mivorio.dev86290.app221307;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class NullAdapter extends AdNetwork {

    @Override
    public final View createView(LayoutInflater inflater) {
        // Null in place of a view, matching the zero width and height below.
        return null;
    }

    @Override
    protected final int getAdWidth() {
        return 0;
    }

    @Override
    protected final int getAdHeight() {
        return 0;
    }

    @Override
    protected final boolean isReady() {
        return false;
    }

    @Override
    protected final boolean setupView(View adView) {
        return false;
    }

    @Override
    public final boolean initialize(Activity activity) {
        return false;
    }

    @Override
    public final boolean showAd(Activity activity, ViewGroup container, AdCallback callback) {
        return false;
    }

}
