// Stand-in for the outside LeadBolt ad network. It has no ad to show: never ready, no view.
package com.mivorio.dev86290.app221307;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class LeadBoltNetwork extends AdNetwork {

    @Override
    public final View createView(LayoutInflater inflater) {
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
