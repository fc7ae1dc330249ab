package com.ralsalio.android.common.animation;

import android.view.animation.Animation;

/**
 * An {@link Animation.AnimationListener} with empty methods, so subclasses override only the
 * callbacks they need.
 */
public class AnimationListenerAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
