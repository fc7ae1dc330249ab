package com.ralsalio.android.common.auth;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.ralsalio.android.common.app.BaseFragment;

/**
 * Represents a step in a user onboarding workflow. Derived classes must be attached to a host
 * activity that implements {@link OnStepCompletedListener}. In addition, derived classes should call
 * {@link #notifyStepCompleted(Bundle)} when the data collected on the fragment is ready to be
 * processed.
 */
public abstract class SignUpStepFragment extends BaseFragment {
    public interface OnStepCompletedListener {
        /**
         * @param stepClass {@link Class} of the {@link SignUpStepFragment} that finished.
         * @param data      results from {@link SignUpStepFragment}.
         */
        void onStepCompleted(@NonNull Class stepClass, Bundle data);
    }

    private OnStepCompletedListener stepListener;
    private boolean nextEnabled = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException at attach time when the host does not implement
        // OnStepCompletedListener, rather than failing later at completion.
        this.stepListener = (OnStepCompletedListener) context;
    }

    /**
     * Derived classes should call this method when the data collected on the fragment is ready to
     * be processed.
     *
     * @param data results from the fragment.
     */
    public void notifyStepCompleted(Bundle data) {
        // Null data becomes Bundle.EMPTY, so the listener never receives null. The reported class
        // is the runtime subclass. This must only be called after onAttach.
        stepListener.onStepCompleted(getClass(), data != null ? data : Bundle.EMPTY);
    }

    protected void onStepReset() {}

    public final boolean isNextEnabled() {
        return nextEnabled;
    }
}
