/*
 * Handles a tap on a tier title by moving the selector's seek bar to that tier's progress. The
 * tier is read from the title's tag.
 */
package com.ralsalio.android.rider.ride.widget;

import android.view.View;

import com.ralsalio.android.common.model.RideTier;

/**
* Click listener for tier title views
*/
class RideTierTitleClickListener implements View.OnClickListener {
    final RideTierSelectorWidget widget;

    RideTierTitleClickListener(final RideTierSelectorWidget widget) {
        this.widget = widget;
    }

    @Override public void onClick(final View view) {
        final RideTier tier = (RideTier)view.getTag();
        // setProgress fires the seek bar's progress callback only when the value actually changes;
        // that callback recolors the titles and reports the tier. Tapping the already selected
        // tier does nothing.
        widget.mSeekBar.setProgress(widget.getProgressForTier(tier));
    }
}
