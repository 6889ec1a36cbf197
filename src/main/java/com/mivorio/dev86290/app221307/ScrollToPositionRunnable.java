/*
 * Scrolls the given view to the vertical offset saved in the podcast's trackInfoScrollY; the
 * offset is read when the runnable runs, not when it is created.
 */
package com.mivorio.dev86290.app221307;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    final ScrollView view;

    final Podcast3030 podcast;

    ScrollToPositionRunnable(Podcast3030 podcast, ScrollView view) {
        this.podcast = podcast;
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.podcast.trackInfoScrollY);
    }
}
