/*
 * Forwards seek bar events to a RideTierSelectorWidget. Each progress change goes to
 * onSeekProgressChanged, and releasing the thumb calls snapSeekBar so it settles on a tier. The
 * start-of-touch event uses the adapter's empty default.
 */
package com.ralsalio.android.rider.ride.widget;

import android.widget.SeekBar;

/**
 * Seek bar change listener
 */
class RideTierSeekBarListener extends RideTierSelectorWidget.OnSeekBarChangeListenerAdapter {
    final RideTierSelectorWidget widget;

    RideTierSeekBarListener(final RideTierSelectorWidget widget) {
        this.widget = widget;
    }

    @Override public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        widget.onSeekProgressChanged(progress, fromUser);
    }

    /**
     * Snapping on release lets the thumb move freely while dragging and settle on a tier position
     * afterwards.
     */
    @Override public void onStopTrackingTouch(final SeekBar seekBar) {
        widget.snapSeekBar();
    }
}
