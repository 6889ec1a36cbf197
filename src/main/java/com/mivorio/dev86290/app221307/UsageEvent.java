package com.mivorio.dev86290.app221307;

import android.content.ComponentName;

/**
 * One use of an activity, with the weight it adds to its package.
 */
final class UsageEvent {
    /**
     * The activity that was used. The score counts for its package.
     */
    ComponentName component;
    float score;
}
