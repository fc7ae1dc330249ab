package com.ralsalio.android.common.auth;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.ralsalio.android.common.R;
import com.ralsalio.android.common.helper.AccountUtils;
import com.ralsalio.android.common.helper.UserProfileLoader;
import com.ralsalio.android.common.widget.SoftKeyboardDetector;

import java.util.List;

/**
 * Base Fragment that acts as the credentials step in a signup activity flow.
 */
public abstract class AbsSignUpCredentialsFragment extends SignUpStepFragment
        implements LoaderManager.LoaderCallbacks<AccountUtils.UserProfile>,
                   SoftKeyboardDetector.OnSoftKeyboardListener {

    /**
     * Bound in onViewCreated, so it is null before the view exists.
     */
    private CredentialsForm form;
    private FrameLayout socialConnectContainer;

    private SoftKeyboardDetector keyboardDetector;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The profile loader starts only on first creation, so prefill runs for a fresh form.
        if (savedInstanceState == null) {
            getLoaderManager().initLoader(0, Bundle.EMPTY, this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_common_sign_up_credentials, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new detector is made for each created view; listeners are attached only between
        // onStart and onStop.
        keyboardDetector = new SoftKeyboardDetector(view);

        form = (CredentialsForm) view.findViewById(R.id.form_credentials);
        socialConnectContainer = (FrameLayout) view.findViewById(R.id.viewGroup_socialConnect);

        view.findViewById(R.id.button_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        keyboardDetector.addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        keyboardDetector.removeListener(this);
    }

    /**
     * Add a view to this fragment.
     * This is good place to add the Social Connect button.
     *
     * @param view View to add
     */
    protected void addSocialConnectView(final View view) {
        // Only one social connect view is allowed; a second call throws.
        if (socialConnectContainer.getChildCount() != 0) {
            throw new RuntimeException("SocialConnect view already added.");
        }

        socialConnectContainer.addView(view);
    }

    void submit() {
        // onCredentialsSubmit is reached only when the form validates.
        if (form.validateInput()) {
            onCredentialsSubmit(form.getEmail(), form.getMobile(), form.getPassword());
        }
    }

    /**
     * Should this CredentialsForm instance skip prefilling the email field?
     *
     * @return boolean
     */
    protected boolean skipEmailPrefill() {
        // Override to return true to leave the email empty. The suggestion list is still attached.
        return false;
    }

    /**
     * Called when all of the input form values have been validated and submitted.
     *
     * @param email    Email
     * @param mobile   Mobile number
     * @param password Password
     */
    protected void onCredentialsSubmit(final String email, final String mobile, final String password) {
        // do nothing
    }

    /**
     * Hook for updated credential values; does nothing by default.
     *
     * @param email    Email
     * @param mobile   Mobile number
     * @param password Password
     */
    protected void onCredentialsUpdated(final String email, final String mobile, final String password) {
        // do nothing
    }

    @Override
    public void onKeyboardShown() {
        socialConnectContainer.setVisibility(View.GONE);
    }

    @Override
    public void onKeyboardHidden() {
        socialConnectContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public Loader<AccountUtils.UserProfile> onCreateLoader(int id, Bundle args) {
        // The hosting activity is the loader context.
        return new UserProfileLoader(getActivity());
    }

    @Override
    public void onLoadFinished(final Loader<AccountUtils.UserProfile> userProfileLoader,
                               final AccountUtils.UserProfile profile) {
        populateSuggestions(userProfileLoader, profile);
    }

    public void populateSuggestions(final Loader<AccountUtils.UserProfile> userProfileLoader,
                                    final AccountUtils.UserProfile profile) {

        // Auto-populate values from the user's profile
        List<String> emails = profile.getEmails();
        // The profile and its lists are used without null checks.
        List<String> phones = profile.getPhones();
        String primaryEmail = profile.getPrimaryEmail();
        String primaryPhone = profile.getPrimaryPhone();

        // Populate first email found
        if (!skipEmailPrefill() && TextUtils.isEmpty(form.getEmail())) {
            // Prefill happens only into an empty field. The primary email wins over the first
            // listed one; with no emails the field is set to "".
            if (emails.size() > 0) {
                form.setEmail((primaryEmail == null) ? emails.get(0) : primaryEmail);
            } else {
                form.setEmail("");
            }
        }
        // Suggestions are attached only when at least one email exists, even if prefill was
        // skipped.
        if (emails.size() > 0) {
            form.getEditTextEmail().setAdapter(
                    new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, emails));
        }

        // Populate first phone found
        if (TextUtils.isEmpty(form.getMobile())) {
            // The mobile field follows the same rules as email, but it has no skip hook.
            if (phones.size() > 0) {
                form.setMobile((primaryPhone == null) ? phones.get(0) : primaryPhone);
            } else {
                form.setMobile("");
            }
        }
        if (phones.size() > 0) {
            form.getEditTextMobile().setAdapter(new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_dropdown_item_1line, phones));
        }
    }

    @Override
    public void onLoaderReset(Loader<AccountUtils.UserProfile> loader) {
        // do nothing
    }

    /**
     * Get the {@link CredentialsForm} embedded in this fragment.
     *
     * @return CredentialsForm
     */
    public CredentialsForm getCredentialsForm() {
        // Null until onViewCreated has run.
        return form;
    }
}
