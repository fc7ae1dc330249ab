/*
 * Shows a non-cancelable dialog with an optional title and a text message while work is in
 * progress. newInstance stores both strings in the fragment arguments, showDialog adds the
 * fragment under a fixed tag, and onCreateDialog reads the arguments back to build a centred
 * MaterialDialog. dismiss finds the fragment by that same tag and removes it.
 */
package com.ralsalio.android.common.app;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralsalio.android.common.R;

public class BlockingDialogFragment extends DialogFragment {

    /**
     * The one tag shared by showDialog and dismiss, so dismiss removes whichever fragment was last
     * found under it.
     */
    public static final String fragmentTag = BlockingDialogFragment.class.getSimpleName();

    public static BlockingDialogFragment newInstance(final String title,
                                                     final String text) {

        Bundle bundle = new Bundle();

        // These keys must match the ones read in onCreateDialog; the title may be null, as in the
        // one-argument showBlockingDialog.
        bundle.putString("ArgsTitle", title);
        bundle.putString("ArgsText", text);

        BlockingDialogFragment fragment = new BlockingDialogFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    public static void removeByTag(final FragmentManager fm, final String tag) {
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment != null) {
            // Allowing state loss lets the removal go through even after the host has saved its
            // state, for example after onStop.
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    public static void dismiss(final FragmentManager fm) {
        removeByTag(fm, fragmentTag);
    }

    public void showDialog(final FragmentManager fm) {
        show(fm, fragmentTag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the fragment non-cancelable, so back presses cannot dismiss it; the dialog builder
        // below also sets cancelable(false).
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        View dialogContent = View.inflate(getActivity(), R.layout.dialog_blocking, null);
        TextView textView = (TextView) dialogContent.findViewById(R.id.dialog_blocking_text);
        textView.setText(bundle.getString("ArgsText"));

        return new MaterialDialog.Builder(getActivity())
                .cancelable(false)
                .title(bundle.getString("ArgsTitle"))
                .titleGravity(GravityEnum.CENTER)
                .customView(dialogContent, false)
                .contentGravity(GravityEnum.CENTER)
                .build();
    }
}
