package com.mivorio.dev86290.app221307;

/**
 * A pull-to-refresh view, whose header HeaderScroller moves.
 */
interface PullToRefreshBase {

    /**
     * Scrolls the header to the given offset.
     */
    void setHeaderScroll(int y);
}
