package com.ralsalio.android.common.app;

import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Provides convenience methods for derived *Fragment classes.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Show a blocking dialog. It goes to the same fragment manager and under the same tag as the
     * dialog of BaseActivity, so either of them can hide it.
     */
    public void showBlockingDialog(@StringRes final int text) {
        // text is a string resource id, not a literal. The fragment must be attached.
        BlockingDialogFragment.newInstance(null, getString(text)).showDialog(getFragmentManager());
    }

    /**
     * Hide a blocking dialog.
     */
    public void hideBlockingDialog() {
        // Does nothing if no blocking dialog is present, or if the fragment is no longer added.
        final FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            BlockingDialogFragment.dismiss(fragmentManager);
        }
    }

    /**
     * Show a progress dialog; it is the blocking dialog.
     */
    public void showProgressDialog(@StringRes final int text) {
        showBlockingDialog(text);
    }

    /**
     * Hide a progress dialog.
     */
    public void hideProgressDialog() {
        hideBlockingDialog();
    }
}
