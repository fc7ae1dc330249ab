/*
 * Sign-in screen that checks an email and password form before handing both to the abstract
 * signIn. onCreate inflates the layout, binds the fields and starts a user-profile loader whose
 * email addresses become dropdown suggestions for the email field. A sign-in button click runs
 * attemptSignIn, and typing in a field clears that field's error. A soft-keyboard detector,
 * registered only between onStart and onStop, hides the social-connect container while the
 * keyboard is shown.
 */
package com.ralsalio.android.common.auth;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralsalio.android.common.R;
import com.ralsalio.android.common.app.BaseActivity;
import com.ralsalio.android.common.helper.AccountUtils;
import com.ralsalio.android.common.helper.UserProfileLoader;
import com.ralsalio.android.common.helper.text.TextWatcherAdapter;
import com.ralsalio.android.common.helper.text.ValidationHelper;
import com.ralsalio.android.common.widget.DivvyTextInputLayout;
import com.ralsalio.android.common.widget.IconifiedEditText;
import com.ralsalio.android.common.widget.SoftKeyboardDetector;

import java.util.List;

/**
 * Sign in workflow.
 */
public abstract class AbsSignInActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<AccountUtils.UserProfile>,
                   SoftKeyboardDetector.OnSoftKeyboardListener {

    /**
     * Package-private so the anonymous listeners and attemptSignIn can toggle their error state.
     */
    DivvyTextInputLayout emailLayout;
    private IconifiedEditText emailField;
    DivvyTextInputLayout passwordLayout;
    private IconifiedEditText passwordField;
    private FrameLayout socialConnectContainer;

    /**
     * Created in onCreate; this activity listens to it only while started.
     */
    private SoftKeyboardDetector keyboardDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_sign_in);
        bindViews();
        // Loader id 0 with empty args; onCreateLoader ignores both and returns a UserProfileLoader
        // whose result reaches onLoadFinished.
        getSupportLoaderManager().initLoader(0, Bundle.EMPTY, this);
        keyboardDetector = new SoftKeyboardDetector(getWindow().getDecorView());

        ActionBar actionBar = getSupportActionBar();
        // The layout must supply an action bar; its home arrow finishes the activity in
        // onOptionsItemSelected.
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
    }

    private void bindViews() {
        emailLayout = (DivvyTextInputLayout) findViewById(R.id.textInputLayout_email);
        emailField = (IconifiedEditText) findViewById(R.id.editText_email);
        passwordLayout = (DivvyTextInputLayout) findViewById(R.id.textInputLayout_password);
        passwordField = (IconifiedEditText) findViewById(R.id.editText_password);
        socialConnectContainer = (FrameLayout) findViewById(R.id.viewGroup_socialConnect);

        // Any edit clears the error, which matters because attemptSignIn treats an error that is
        // still shown as invalid without checking the text again.
        emailField.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                emailLayout.setErrorEnabled(false);
            }
        });

        passwordField.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                passwordLayout.setErrorEnabled(false);
            }
        });

        // The forgot-password link only calls the onForgotPassword hook, which does nothing unless
        // a subclass overrides it.
        TextView forgotPassword = (TextView) findViewById(R.id.textView_forgotPassword);
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onForgotPassword();
            }
        });

        findViewById(R.id.button_signIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                attemptSignIn();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        keyboardDetector.addListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        keyboardDetector.removeListener(this);
    }

    /**
     * Add a view to this Activity.
     * This is good place to add the Social Connect button.
     *
     * @param view View to add
     */
    protected void addSocialConnectView(final View view) {
        // At most one social-connect view may be added; a second call throws.
        if (socialConnectContainer.getChildCount() != 0) {
            throw new RuntimeException("SocialConnect view already added.");
        }

        socialConnectContainer.addView(view);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home finishes the activity rather than navigating to a parent.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    void attemptSignIn() {

        // Check for a valid username.
        boolean valid = true;
        // The email is trimmed before checks and before being passed to signIn; the password below
        // is used as typed.
        final String username = emailField.getText().toString().trim();
        View focusView = null;
        // Example: after "abc" is flagged as an invalid email, pressing sign in again without
        // editing keeps it invalid and moves focus back to this field.
        if (emailLayout.isErrorEnabled()) {
            focusView = emailLayout;
            valid = false;

        } else if (username.isEmpty()) {
            emailLayout.setError(getString(R.string.error_emailMissing));
            focusView = emailLayout;
            valid = false;

        } else if (!ValidationHelper.isValidEmail(username)) {
            emailLayout.setError(getString(R.string.error_invalidEmail));
            focusView = emailLayout;
            valid = false;
        }

        // Check for a valid password
        final String password = passwordField.getText().toString();
        if (passwordLayout.isErrorEnabled()) {
            // Focus goes to the password only if the email has not already claimed it, so the
            // first invalid field in form order is focused.
            if (focusView == null) {
                focusView = passwordLayout;
            }

            valid = false;
        } else if (password.isEmpty()) {
            passwordLayout.setError(getString(R.string.error_passwordMissing));
            if (focusView == null) {
                focusView = passwordLayout;
            }
            valid = false;

        } else if (!ValidationHelper.isValidPassword(password)) {
            passwordLayout.setError(getString(R.string.error_invalidPassword));
            if (focusView == null) {
                focusView = passwordLayout;
            }
            valid = false;
        }

        // Every branch that sets valid to false also sets focusView, so the else branch always has
        // a view to focus.
        if (valid) {
            signIn(username, password);
        } else {
            // If there was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        }
    }

    /**
     * Perform the account sign in.
     *
     * @param username username
     * @param password password
     */
    protected abstract void signIn(final String username, final String password);

    protected void onForgotPassword() {
        // default no-op
    }

    @Override
    public void onKeyboardShown() {
        // Hidden while the keyboard is open and shown again in onKeyboardHidden.
        socialConnectContainer.setVisibility(View.GONE);
    }

    @Override
    public void onKeyboardHidden() {
        socialConnectContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public final Loader<AccountUtils.UserProfile> onCreateLoader(int id, Bundle args) {
        // Final so every subclass gets the same profile loader.
        return new UserProfileLoader(this);
    }

    @Override
    public void onLoadFinished(final Loader<AccountUtils.UserProfile> userProfileLoader,
                               final AccountUtils.UserProfile profile) {
        populateEmailSuggestions(userProfileLoader, profile);
    }

    public final void populateEmailSuggestions(final Loader<AccountUtils.UserProfile> userProfileLoader,
                                               final AccountUtils.UserProfile profile) {
        // Each load replaces the email field's adapter, so the suggestions reflect the latest
        // profile.
        List<String> emails = profile.getEmails();
        emailField.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, emails));
    }

    /**
     * The adapter keeps its own list, so nothing is cleared when the loader resets.
     */
    @Override
    public final void onLoaderReset(Loader<AccountUtils.UserProfile> userProfileLoader) {
        // do nothing
    }
}
