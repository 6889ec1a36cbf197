/*
 * Animates a pull-to-refresh header from the start to the end scroll offset over 190 ms with
 * accelerate-decelerate easing, reposting itself on the Handler every 16 ms. The first run only
 * records the start time; later runs apply the eased offset through setHeaderScroll. Posting stops
 * when the offset reaches end, or when cancel clears running and removes pending posts.
 */
package com.mivorio.dev86290.app221307;

import android.os.Handler;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

final class HeaderScroller implements Runnable {
    final PullToRefreshBase target;

    private final int start;
    private final int end;
    private final Handler handler;
    private final Interpolator interpolator;
    private boolean running;
    private long startTime;
    private int currentScroll;

    public HeaderScroller(PullToRefreshBase target, Handler h, int start, int end) {
        this.target = target;
        this.running = true;
        this.startTime = -1L;
        this.currentScroll = -1;
        this.handler = h;
        this.start = start;
        this.end = end;
        interpolator = new AccelerateDecelerateInterpolator();
    }

    public final void cancel() {
        this.running = false;
        this.handler.removeCallbacks(this);
    }

    @Override
    public final void run() {
        if (this.startTime == -1L) {
            this.startTime = System.currentTimeMillis();
        } else {
            long duration = 190L;
            // Progress scaled to 0..1000 over the scroll duration
            long normalizedTime = Math.max(Math.min((System.currentTimeMillis() - this.startTime) * 1000L / duration, 1000L), 0L);
            // For start 0 and end -120 at normalized time 500, the easing gives 0.5, so deltaY is
            // 60 and the scroll becomes -60.
            int deltaY = Math.round((this.start - end) * this.interpolator.getInterpolation((float) normalizedTime / 1000.0F));
            this.currentScroll = this.start - deltaY;
            this.target.setHeaderScroll(this.currentScroll);
        }

        if (this.running && this.end != this.currentScroll) {
            handler.postDelayed(this, 16L);
        }
    }
}
