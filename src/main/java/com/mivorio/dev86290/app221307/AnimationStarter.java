/*
 * Runnable that starts a stored animation on a weakly held view, so a queued post does not keep
 * the view alive.
 */
package com.mivorio.dev86290.app221307;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
	private final WeakReference viewRef;
	private final Animation animation;

	public AnimationStarter(View view, Animation animation) {
		viewRef = new WeakReference(view);
		this.animation = animation;
	}

	public final void run() {
		View view = (View) viewRef.get();
		Animation animation = this.animation;
		// Does nothing if the view was collected, the animation is null, or the view is GONE.
		if (view != null && animation != null && view.getVisibility() != View.GONE) {
			view.startAnimation(animation);
		}
	}
}
