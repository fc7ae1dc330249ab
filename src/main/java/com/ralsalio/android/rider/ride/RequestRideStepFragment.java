/*
 * Gives each request step the host activity's shared ride, forwards step actions to the host, and
 * calls onStepShown whenever the pager marks the page visible.
 */
package com.ralsalio.android.rider.ride;

import com.ralsalio.android.common.app.BaseFragment;
import com.ralsalio.android.common.model.Ride;

public class RequestRideStepFragment extends BaseFragment {
    protected Ride getRide() {
        return ((RequestRideActivity) getActivity()).ride;
    }

    protected void goToStep(int stepCode) {
        ((RequestRideActivity) getActivity()).onStepAction(stepCode);
    }

    @Override public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {
            onStepShown();
        }
    }

    protected void onStepShown() {}
}
