/*
 * Collects the second sign-up step's values and hands them to the base class as one Bundle.
 * onCreate reads the optional social profile and turns on name validation, and onViewCreated binds
 * the postal code and referral fields and wires the sign-up button to submit. When the base loader
 * delivers the device profile, populateProfile fills it in and then lays any non-empty social
 * values over it. submit checks the identity input, confirms a non-empty referral code with the
 * server, and only then builds the Bundle in completeStep.
 */
package com.ralsalio.android.rider.auth;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import bolts.Continuation;
import bolts.Task;

import com.ralsalio.android.common.R;
import com.ralsalio.android.common.auth.IdentityFragment;
import com.ralsalio.android.common.auth.SignUpUserProfileLoaderFragment;
import com.ralsalio.android.common.helper.AccountUtils;
import com.ralsalio.android.common.helper.text.TextWatcherAdapter;
import com.ralsalio.android.common.model.Referral;
import com.ralsalio.android.common.widget.DivvyTextInputLayout;
import com.ralsalio.android.rider.api.RalsaLioApiClient;

/**
 * Second sign-up step: name and photo (IdentityFragment), postal code and an optional referral
 * code. A "SocialProfile" argument prefills name and photo over the device profile.
 */
public class SignUpPersonalInfoFragment extends SignUpUserProfileLoaderFragment {

    /**
     * Stays null when the fragment has no arguments or they lack the "SocialProfile" key.
     */
    @Nullable
    private SocialProfile socialProfile;

    /**
     * Bound in onViewCreated, so these are null before the view exists.
     */
    DivvyTextInputLayout postalCodeLayout;
    EditText postalCodeEditText;
    DivvyTextInputLayout referralLayout;
    EditText referralEditText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is null when the fragment was created without arguments.
        final Bundle arguments = getArguments();
        if (arguments != null) {
            socialProfile = arguments.getParcelable("SocialProfile");
        }
        // Both names are required for the rider's full name.
        getIdentityFragment().setNameValidationEnabled(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_sign_up_personal_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        postalCodeLayout = (DivvyTextInputLayout) view.findViewById(R.id.textInputLayout_postalCode);
        postalCodeEditText = (EditText) view.findViewById(R.id.editText_postalCode);
        referralLayout = (DivvyTextInputLayout) view.findViewById(R.id.textInputLayout_referral);
        referralEditText = (EditText) view.findViewById(R.id.editText_referral);
        // Any edit to the code clears a referral error left by a failed lookup; submit refuses to
        // run while that error is enabled.
        referralEditText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                referralLayout.setErrorEnabled(false);
            }
        });

        view.findViewById(R.id.button_signUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.id.viewGroup_identity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class still gets the result first; the child call below is made in addition.
        super.onActivityResult(requestCode, resultCode, data);
        // PhotoHandler starts the gallery and camera from this parent fragment, so the child's
        // results arrive here and are handed on.
        getIdentityFragment().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The social profile, when present, wins over the device profile for names and photo.
     */
    @Override
    public void populateProfile(Loader<AccountUtils.UserProfile> loader, AccountUtils.UserProfile result) {
        // The base fill runs first so that the social values written next overwrite the device
        // ones rather than being overwritten by them.
        super.populateProfile(loader, result);
        if (socialProfile != null) {
            IdentityFragment identityFragment = getIdentityFragment();
            // Each field is replaced only when the social value is non-empty. For example, a
            // profile with only firstName set replaces the first name and keeps the device's last
            // name and photo.
            if (!TextUtils.isEmpty(socialProfile.firstName)) {
                identityFragment.setFirstName(socialProfile.firstName);
            }
            if (!TextUtils.isEmpty(socialProfile.lastName)) {
                identityFragment.setLastName(socialProfile.lastName);
            }
            if (!TextUtils.isEmpty(socialProfile.pictureUrl)) {
                identityFragment.setPhoto(Uri.parse(socialProfile.pictureUrl));
            }
        }
    }

    /**
     * A non-empty referral code must be known to the server before the step completes.
     */
    void submit() {
        // Stops without a request when the identity fields fail validation or the referral field
        // still shows an error that has not been edited away.
        if (!getIdentityFragment().validateInput() || referralLayout.isErrorEnabled()) {
            return;
        }
        // Trimmed, so a code of only spaces counts as empty and skips the server check.
        final String referral = referralEditText.getText().toString().trim();
        if (referral.isEmpty()) {
            // An empty code is stored as "" under "referral", not as null.
            completeStep(referral);
            return;
        }

        // The dialog blocks further taps until the lookup answers.
        showBlockingDialog(R.string.dialog_validating);
        // The continuation runs on the UI thread because it touches the dialog and the field's
        // views.
        RalsaLioApiClient.getReferralByCode(referral).continueWith(new Continuation<Referral, Object>() {
            @Override
            public Object then(Task<Referral> task) {
                // Hidden before either branch, so a failure does not leave the dialog up.
                hideBlockingDialog();
                if (task.isFaulted()) {
                    // The lookup's own error message is shown under the referral field, and focus
                    // moves there so the rider can correct the code.
                    referralLayout.setError(task.getError().getLocalizedMessage());
                    referralLayout.requestFocus();
                } else {
                    // Passes the trimmed code that was checked, not the field's current text,
                    // which may have changed while the request ran.
                    completeStep(referral);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * These keys must match the ones read in SignUpActivity.onStepCompleted.
     */
    private void completeStep(String referral) {
        IdentityFragment identityFragment = getIdentityFragment();
        // May be null when no photo was chosen; the bundle then holds null under "profilePic".
        Uri photo = identityFragment.getPhoto();

        Bundle data = new Bundle();
        data.putString("firstName", identityFragment.getFirstName());
        data.putString("lastName", identityFragment.getLastName());
        data.putString("profilePic", photo != null ? photo.toString() : null);
        // The postal code is trimmed but not checked here, so an empty value is passed on as "".
        data.putString("postalCode", postalCodeEditText.getText().toString().trim());
        data.putString("referral", referral);
        // Hands the bundle to the base class; nothing in this fragment reads the values again.
        notifyStepCompleted(data);
    }
}
