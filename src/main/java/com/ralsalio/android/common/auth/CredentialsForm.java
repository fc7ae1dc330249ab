/*
 * A compound form that inflates email, mobile and password fields into a vertical LinearLayout and
 * checks them. Each field pairs a DivvyTextInputLayout, which shows the error, with an
 * IconifiedEditText, which carries a per-field validator while that field's validation flag is on.
 * Any edit turns the field's error off through a text watcher. validateInput then rechecks only
 * fields with no active error, sets the messages, and focuses the first failing field in email,
 * mobile, password order. Callers read trimmed values through getEmail and getMobile, and the
 * untrimmed password through getPassword.
 */
package com.ralsalio.android.common.auth;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import com.ralsalio.android.common.R;
import com.ralsalio.android.common.helper.text.PhoneNumberFormattingTextWatcher;
import com.ralsalio.android.common.helper.text.TextWatcherAdapter;
import com.ralsalio.android.common.helper.text.ValidationHelper;
import com.ralsalio.android.common.widget.DivvyTextInputLayout;
import com.ralsalio.android.common.widget.IconifiedEditText;

import icepick.Icepick;

import java.util.Locale;

public class CredentialsForm extends LinearLayout {

    private IconifiedEditText emailEditText;
    private IconifiedEditText mobileEditText;
    private IconifiedEditText passwordEditText;
    /**
     * The layouts own the error display, and validateInput reads their error-enabled state to
     * decide whether a field still needs checking.
     */
    DivvyTextInputLayout emailLayout;
    DivvyTextInputLayout mobileLayout;
    DivvyTextInputLayout passwordLayout;

    /**
     * The flags start on, so initViews attaches all three validators. Each setter below keeps a
     * flag and its attached validator in step, and validateInput skips any field whose flag is
     * off.
     */
    boolean emailValidationEnabled = true;
    boolean mobileValidationEnabled = true;
    boolean passwordValidationEnabled = true;

    /**
     * Trims before checking, matching getEmail, so spaces at either end never make an address
     * invalid.
     */
    @NonNull
    private AutoCompleteTextView.Validator emailValidator = new IconifiedEditText.ValidatorAdapter() {
        @Override
        public boolean isValid(CharSequence text) {
            return ValidationHelper.isValidEmail(text.toString().trim());
        }
    };

    @NonNull
    private AutoCompleteTextView.Validator mobileValidator = new IconifiedEditText.ValidatorAdapter() {
        @Override
        public boolean isValid(CharSequence text) {
            return ValidationHelper.isValidPhoneNumber(text.toString().trim());
        }
    };

    /**
     * Unlike the email and mobile validators, this one does not trim, matching getPassword, so
     * spaces at either end count as part of the password.
     */
    @NonNull
    private AutoCompleteTextView.Validator passwordValidator = new IconifiedEditText.ValidatorAdapter() {
        @Override
        public boolean isValid(CharSequence text) {
            return ValidationHelper.isValidPassword(text.toString());
        }
    };

    /**
     * Every constructor ends in initViews, which runs after the field initializers, so the
     * validators and flags above are already set when it attaches them.
     */
    public CredentialsForm(Context context) {
        super(context);
        initViews(context);
    }

    public CredentialsForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CredentialsForm(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CredentialsForm(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * State passes through Icepick, which wraps the LinearLayout state. onRestoreInstanceState
     * unwraps it the same way before handing what remains to the superclass.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        return Icepick.saveInstanceState(this, super.onSaveInstanceState());
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(Icepick.restoreInstanceState(this, state));
    }

    /**
     * Inflates the form layout into this view and binds the children. The layout must contain the
     * three text-input layout ids, each wrapping an IconifiedEditText, or the casts fail.
     */
    private void initViews(Context context) {
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_credentials_form, this);
        emailLayout = (DivvyTextInputLayout) findViewById(R.id.textInputLayout_email);
        mobileLayout = (DivvyTextInputLayout) findViewById(R.id.textInputLayout_mobile);
        passwordLayout = (DivvyTextInputLayout) findViewById(R.id.textInputLayout_password);
        emailEditText = (IconifiedEditText) emailLayout.getEditText();
        mobileEditText = (IconifiedEditText) mobileLayout.getEditText();
        passwordEditText = (IconifiedEditText) passwordLayout.getEditText();
        // Each field gets a watcher that turns its error off after any change, including text set
        // through setEmail, setMobile or setPassword. A stale message then disappears and
        // validateInput checks that field again.
        emailEditText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                emailLayout.setErrorEnabled(false);
            }
        });
        // Formatting for the mobile field uses the country code of Locale.US, and this watcher is
        // added before the error-clearing watcher.
        mobileEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher(Locale.US.getCountry()));
        mobileEditText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                mobileLayout.setErrorEnabled(false);
            }
        });
        passwordEditText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                passwordLayout.setErrorEnabled(false);
            }
        });

        // Applied here because this is the first point where both the flags and the edit texts
        // exist.
        setEmailValidationEnabled(emailValidationEnabled);
        setMobileValidationEnabled(mobileValidationEnabled);
        setPasswordValidationEnabled(passwordValidationEnabled);
    }

    /**
     * Passing false detaches the validator by setting it to null, and also makes validateInput
     * skip the email field.
     */
    public void setEmailValidationEnabled(boolean emailValidationEnabled) {
        this.emailValidationEnabled = emailValidationEnabled;
        emailEditText.setValidator(emailValidationEnabled ? emailValidator : null);
    }

    public void setMobileValidationEnabled(boolean mobileValidationEnabled) {
        this.mobileValidationEnabled = mobileValidationEnabled;
        mobileEditText.setValidator(mobileValidationEnabled ? mobileValidator : null);
    }

    public void setPasswordValidationEnabled(boolean passwordValidationEnabled) {
        this.passwordValidationEnabled = passwordValidationEnabled;
        passwordEditText.setValidator(passwordValidationEnabled ? passwordValidator : null);
    }

    /**
     * Takes a View visibility constant such as View.GONE. Hiding a field does not turn off its
     * validation, so a hidden field left empty still fails validateInput unless its flag is
     * cleared as well.
     */
    public void setEmailInputVisible(int visibility) {
        emailLayout.setVisibility(visibility);
    }

    public void setMobileInputVisible(int visibility) {
        mobileLayout.setVisibility(visibility);
    }

    public void setPasswordInputVisible(int visibility) {
        passwordLayout.setVisibility(visibility);
    }

    /**
     * Checks each enabled field in email, mobile, password order. A field whose layout still has
     * its error enabled counts as invalid without a recheck. Otherwise an empty value gets the
     * missing message and a value the helper rejects gets the invalid message. For example, with a
     * malformed email and an empty mobile, both fields show errors, focus moves to the email
     * layout and the method returns false.
     */
    public boolean validateInput() {
        final Context context = getContext();
        boolean valid = true;
        View focusView = null;
        String email = getEmail();
        String password = getPassword();
        String mobile = getMobile();

        if (emailValidationEnabled) {
            if (!emailLayout.isErrorEnabled()) {
                if (email.isEmpty()) {
                    setEmailError(context.getString(R.string.error_emailMissing));
                    valid = false;
                } else if (!ValidationHelper.isValidEmail(email)) {
                    setEmailError(context.getString(R.string.error_invalidEmail));
                    valid = false;
                }
                // At this point valid can only be false because the email check failed, since it
                // starts true.
                if (!valid) {
                    focusView = emailLayout;
                }
            } else {
                valid = false;
                focusView = emailLayout;
            }
        }

        if (mobileValidationEnabled) {
            if (!mobileLayout.isErrorEnabled()) {
                if (mobile.isEmpty()) {
                    setMobileError(context.getString(R.string.error_phoneNumberMissing));
                    valid = false;
                } else if (!ValidationHelper.isValidPhoneNumber(mobile)) {
                    setMobileError(context.getString(R.string.error_invalidPhoneNumber));
                    valid = false;
                }
                // Because valid is shared, it may already be false from the email check, and the
                // null test keeps focus on that earlier field.
                if (!valid && focusView == null) {
                    focusView = mobileLayout;
                }
            } else {
                valid = false;
                if (focusView == null) {
                    focusView = mobileLayout;
                }
            }
        }

        if (passwordValidationEnabled) {
            if (!passwordLayout.isErrorEnabled()) {
                if (password.isEmpty()) {
                    setPasswordError(context.getString(R.string.error_passwordMissing));
                    valid = false;
                } else if (!ValidationHelper.isValidPassword(password)) {
                    setPasswordError(context.getString(R.string.error_invalidPassword));
                    valid = false;
                }
                if (!valid && focusView == null) {
                    focusView = passwordLayout;
                }
            } else {
                valid = false;
                if (focusView == null) {
                    focusView = passwordLayout;
                }
            }
        }

        // Nothing is focused when every enabled field passes.
        if (focusView != null) {
            focusView.requestFocus();
        }
        return valid;
    }

    public IconifiedEditText getEditTextEmail() {
        return emailEditText;
    }

    public void setEmail(String email) {
        emailEditText.setText(email);
    }

    /**
     * Trimmed, so the value callers and validateInput use matches what emailValidator checks.
     */
    public String getEmail() {
        return emailEditText.getText().toString().trim();
    }

    public IconifiedEditText getEditTextMobile() {
        return mobileEditText;
    }

    public void setMobile(String mobile) {
        mobileEditText.setText(mobile);
    }

    public String getMobile() {
        return mobileEditText.getText().toString().trim();
    }

    public IconifiedEditText getEditTextPassword() {
        return passwordEditText;
    }

    public void setPassword(String password) {
        passwordEditText.setText(password);
    }

    /**
     * Returned untrimmed, matching passwordValidator.
     */
    public String getPassword() {
        return passwordEditText.getText().toString();
    }

    /**
     * Shows a message on a field's layout, for example a rejection from elsewhere. validateInput
     * keeps counting that field invalid while its layout reports the error enabled, until the next
     * edit turns it off.
     */
    public void setEmailError(String error) {
        emailLayout.setError(error);
    }

    public void setMobileError(String error) {
        mobileLayout.setError(error);
    }

    public void setPasswordError(String error) {
        passwordLayout.setError(error);
    }
}
