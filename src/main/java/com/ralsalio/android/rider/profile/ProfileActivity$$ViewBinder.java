/*
 * Wires ProfileActivity's view fields to the views of its inflated layout, and clears them again.
 * bind looks up each view by resource id through the Finder, casts it to the field's type and
 * stores it on the target. It also gives the profile photo view a click listener that forwards
 * taps to onProfilePhotoTap. unbind nulls the same fifteen fields that bind sets, so bind must run
 * only after the layout is in place.
 */
package com.ralsalio.android.rider.profile;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralsalio.android.common.R;

public class ProfileActivity$$ViewBinder<T extends ProfileActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup. findRequiredView fails with the given description
        // when an id is absent, so each of these views must exist in the layout or binding stops
        // at the first missing one.
        View view;
        view = finder.findRequiredView(source, R.id.viewGroup_header, "field 'mViewGroupHeader'");
        target.mViewGroupHeader = finder.castView(view, R.id.viewGroup_header, "field 'mViewGroupHeader'");

        view = finder.findRequiredView(source, R.id.viewGroup_account, "field 'mViewGroupAccount'");
        target.mViewGroupAccount = finder.castView(view, R.id.viewGroup_account, "field 'mViewGroupAccount'");

        view = finder.findRequiredView(source, R.id.viewGroup_personalInfo, "field 'mViewGroupPersonalInformation'");
        target.mViewGroupPersonalInformation = finder.castView(view, R.id.viewGroup_personalInfo,
            "field 'mViewGroupPersonalInformation'");

        // The description names both the field and the click handler because this one view backs
        // both, and either one requires the view.
        view = finder.findRequiredView(source, R.id.imageView_profilePhoto, "field 'mImageViewProfilePhoto' and method 'onProfilePhotoTap'");
        target.mImageViewProfilePhoto = finder.castView(view, R.id.imageView_profilePhoto, "field 'mImageViewProfilePhoto'");
        // The listener goes on the found view rather than on the cast field. It captures target
        // and finder, so it calls whichever target was bound here on every later tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clickedView) {
                // castParam turns the clicked View into the ImageView that onProfilePhotoTap
                // takes. The extra arguments name the listener method, the handler and the
                // parameter positions, so a failed cast reports where it happened.
                target.onProfilePhotoTap(
                    finder.<ImageView>castParam(clickedView, "doClick", 0, "onProfilePhotoTap", 0)
                );
            }
        });

        view = finder.findRequiredView(source, R.id.I_didntRegister, "field 'mTextInputFirstName'");
        target.mTextInputFirstName = finder.castView(view, R.id.I_didntRegister, "field 'mTextInputFirstName'");

        view = finder.findRequiredView(source, R.id.editText_firstName, "field 'mEditTextFirstName'");
        target.mEditTextFirstName = finder.castView(view, R.id.editText_firstName, "field 'mEditTextFirstName'");

        view = finder.findRequiredView(source, R.id.dealership, "field 'mTextInputLast'");
        target.mTextInputLast = finder.castView(view, R.id.dealership, "field 'mTextInputLast'");

        view = finder.findRequiredView(source, R.id.editText_lastName, "field 'mEditTextLastName'");
        target.mEditTextLastName = finder.castView(view, R.id.editText_lastName, "field 'mEditTextLastName'");

        view = finder.findRequiredView(source, R.id.energy_exported, "field 'mEditTextEmail'");
        target.mEditTextEmail = finder.castView(view, R.id.energy_exported, "field 'mEditTextEmail'");

        view = finder.findRequiredView(source, R.id.send, "field 'mTextInputMobile'");
        target.mTextInputMobile = finder.castView(view, R.id.send, "field 'mTextInputMobile'");

        view = finder.findRequiredView(source, R.id.editText_mobile, "field 'mEditTextMobile'");
        target.mEditTextMobile = finder.castView(view, R.id.editText_mobile, "field 'mEditTextMobile'");

        view = finder.findRequiredView(source, R.id.geek, "field 'mTextInputPassword'");
        target.mTextInputPassword = finder.castView(view, R.id.geek, "field 'mTextInputPassword'");

        view = finder.findRequiredView(source, R.id.editText_password, "field 'mEditTextPassword'");
        target.mEditTextPassword = finder.castView(view, R.id.editText_password, "field 'mEditTextPassword'");

        view = finder.findRequiredView(source, R.id.editText_age, "field 'mEditTextAge'");
        target.mEditTextAge = finder.castView(view, R.id.editText_age, "field 'mEditTextAge'");

        view = finder.findRequiredView(source, R.id.editText_address, "field 'mEditTextAddress'");
        target.mEditTextAddress = finder.castView(view, R.id.editText_address, "field 'mEditTextAddress'");
    }

    @Override
    public void unbind(T target) {
        // Only the field references are cleared here; unbind does nothing with listeners.
        target.mViewGroupHeader = null;
        target.mViewGroupAccount = null;
        target.mViewGroupPersonalInformation = null;
        target.mImageViewProfilePhoto = null;
        target.mTextInputFirstName = null;
        target.mEditTextFirstName = null;
        target.mTextInputLast = null;
        target.mEditTextLastName = null;
        target.mEditTextEmail = null;
        target.mTextInputMobile = null;
        target.mEditTextMobile = null;
        target.mTextInputPassword = null;
        target.mEditTextPassword = null;
        target.mEditTextAge = null;
        target.mEditTextAddress = null;
    }
}
