/*
 * Fades a view in or out with its ViewPropertyAnimator and reports the end or a cancellation to an
 * optional AnimationCallback. view.animate() returns the same animator for a view, so each call
 * cancels the fade already running on it and replaces its listener. A later fade therefore takes
 * over from an earlier one, and the earlier fade's onAnimationCancel runs first. A fade-out leaves
 * the view GONE whether it finishes or is cancelled. A fade-in sets VISIBLE only when the
 * animation starts, after any delay.
 */
package com.ralsalio.android.common.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewPropertyAnimator;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AnimUtils {
    /**
     * Fades out with no callback.
     */
    public static void fadeOut(final View view, int animDuration) {
        fadeOut(view, animDuration, null);
    }

    public static void fadeOut(final View view, int animDuration, final AnimationCallback callback) {
        view.setAlpha(1.0f);
        ViewPropertyAnimator animator = view.animate();
        // Stops any fade running on this view; that fade's listener gets onAnimationCancel now,
        // before setListener below replaces it.
        animator.cancel();
        // A delay left by an earlier fadeIn does not hold back this fade-out.
        animator.setStartDelay(0);
        animator
                .alpha(0.0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // GONE rather than INVISIBLE, so a faded-out view also gives up its layout
                        // space.
                        view.setVisibility(View.GONE);
                        if (callback != null) {
                            callback.onEnd();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // A cancelled fade-out ends hidden and transparent, the same state as a
                        // finished one.
                        view.setVisibility(View.GONE);
                        view.setAlpha(0.0f);
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                });
        // -1 leaves whatever duration the view's animator already has; any other value, including
        // 0, is applied.
        if (animDuration != -1) {
            animator.setDuration(animDuration);
        }
        animator.start();
    }

    /**
     * No start delay and no callback.
     */
    public static void fadeIn(final View view, int animDuration) {
        fadeIn(view, animDuration, 0, null);
    }

    public static void fadeIn(final View view, int animDuration, int animDelay, final AnimationCallback callback) {
        ViewPropertyAnimator animator = view.animate();
        animator.cancel();
        // Transparent from the start, so nothing shows during animDelay even if the view is
        // already VISIBLE. Set after cancel, whose old fadeIn listener resets alpha to opaque.
        view.setAlpha(0.0f);
        animator.setStartDelay(animDelay);
        animator
                .alpha(1.0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // VISIBLE is set here rather than up front, so a GONE view appears only
                        // once the start delay has passed.
                        view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // A cancelled fade-in jumps to fully opaque; visibility is not touched
                        // here.
                        view.setAlpha(1.0f);
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (callback != null) {
                            callback.onEnd();
                        }
                    }
                });
        if (animDuration != -1) {
            animator.setDuration(animDuration);
        }
        animator.start();
    }
}
