package com.mivorio.dev86290.app221307;

import android.view.View;

/**
 * The pull-to-refresh wrapper around an InnerListView.
 */
interface PullToRefreshListView {

    /**
     * Gives the empty view to the inner list, through its setEmptyViewDirect.
     */
    void setEmptyView(View empty);
}
