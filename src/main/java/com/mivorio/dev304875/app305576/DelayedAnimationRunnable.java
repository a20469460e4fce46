/*
 * Starts an animation on a view when run later, holding the view weakly so a pending run does not
 * keep it alive.
 */
package com.mivorio.dev304875.app305576;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class DelayedAnimationRunnable implements Runnable {
	private final WeakReference viewRef;
	private final Animation animation;
	
	public DelayedAnimationRunnable(View v, Animation a) {
		viewRef = new WeakReference(v);
		animation = a;
	}
	
	@Override
	public final void run() {
		View view = (View)this.viewRef.get();
		Animation anim = animation;
		
		// Skips the animation if the view was collected or is GONE; INVISIBLE views still animate.
		if (view != null && anim != null && view.getVisibility() != View.GONE) {
			view.startAnimation(anim);
		}
	}
}
