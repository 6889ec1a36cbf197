package com.mivorio.dev86290.app221307;

import android.content.ComponentName;

/**
 * One use of an activity, with the weight it adds to its package.
 */
final class UsageEvent {
    final ComponentName component;
    final float score;

    UsageEvent(ComponentName component, float score) {
        this.component = component;
        this.score = score;
    }
}
