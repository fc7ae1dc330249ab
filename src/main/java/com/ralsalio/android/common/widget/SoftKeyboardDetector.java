/*
 * Guesses whether the soft keyboard is open on every global layout pass, by comparing the root
 * view's height with the visible window frame, and reports shown or hidden to a single listener.
 * The first addListener registers the detector with the view tree, and removeListener with that
 * same listener unregisters it.
 */
package com.ralsalio.android.common.widget;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftKeyboardDetector implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface OnSoftKeyboardListener {
        void onKeyboardShown();
        void onKeyboardHidden();
    }

    private View view;
    private OnSoftKeyboardListener listener;

    public SoftKeyboardDetector(View view) {
        this.view = view;
    }

    public void addListener(OnSoftKeyboardListener listener) {
        // Adding the current listener again is ignored. A different listener replaces the held
        // one; the detector registers only once, so one removal unregisters it.
        if (listener == this.listener) return;
        if (this.listener == null) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
        this.listener = listener;
    }

    public void removeListener(OnSoftKeyboardListener listener) {
        // A listener other than the one held is ignored and leaves the registration in place.
        if (this.listener == listener) {
            this.listener = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                //noinspection deprecation
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        }
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);
        // For example, a root 2000 px tall with a visible frame 1200 px tall gives 800, which is
        // above a quarter of the root (500), so the keyboard counts as shown.
        int heightDiff = view.getRootView().getHeight() - (r.bottom - r.top);

        if (heightDiff > view.getRootView().getHeight() / 4) {
            // This runs on every layout pass, so the same state can be reported many times in a
            // row.
            listener.onKeyboardShown();
        } else {
            listener.onKeyboardHidden();
        }
    }
}
