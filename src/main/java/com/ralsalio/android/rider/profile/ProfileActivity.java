/*
 * Shows the signed-in rider's profile and lets the rider edit and save it. The isEditing flag
 * switches between view mode and edit mode and drives the options menu, the enabled state of the
 * fields, the up indicator and the title. Text watchers and photo actions set hasChanges along
 * with the mobileChanged, passwordChanged and photoChanged flags, and populateFields resets all of
 * them. Saving runs saveProfile, which may ask the rider to confirm a new password, then
 * validateAndSubmit, which checks the fields and builds a partial updatedRider. A changed mobile
 * first goes through MobileVerificationActivity, whose result calls updateProfile; updateProfile
 * uploads a new photo to Cloudinary, sends the update and stores the rider locally on success.
 */
package com.ralsalio.android.rider.profile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.cloudinary.Cloudinary;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.ralsalio.android.common.R;
import com.ralsalio.android.common.api.DivvyDefaultResponse;
import com.ralsalio.android.common.app.BaseActivity;
import com.ralsalio.android.common.helper.CircularImageViewGlideTarget;
import com.ralsalio.android.common.helper.PhotoHandler;
import com.ralsalio.android.common.helper.text.PhoneNumberFormattingTextWatcher;
import com.ralsalio.android.common.helper.text.PhoneNumberHelper;
import com.ralsalio.android.common.helper.text.TextWatcherAdapter;
import com.ralsalio.android.common.helper.text.ValidationHelper;
import com.ralsalio.android.common.model.FullName;
import com.ralsalio.android.common.model.Rider;
import com.ralsalio.android.common.widget.DivvyTextInputLayout;
import com.ralsalio.android.common.widget.IconifiedEditText;
import com.ralsalio.android.rider.Graph;
import com.ralsalio.android.rider.api.RalsaLioApiClient;
import com.ralsalio.android.rider.auth.MobileVerificationActivity;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

public class ProfileActivity extends BaseActivity {
    /**
     * onActivityResult asks photoHandler about a request code first, so this code must not be one
     * that PhotoHandler claims, or the verification result would never reach its branch.
     */
    static final int REQUEST_CODE_VERIFY_MOBILE = 1;

    /**
     * Holds the Uri of the photo shown in the header. Its state, not rider, decides what
     * loadProfilePhoto draws and whether updateProfile uploads an image or sends an empty URL.
     */
    PhotoHandler photoHandler;
    @NonNull
    public static Intent createIntent(Context packageContext) {
        return new Intent(packageContext, ProfileActivity.class);
    }

    @Bind(R.id.viewGroup_header) LinearLayout mViewGroupHeader;
    @Bind(R.id.viewGroup_account) LinearLayout mViewGroupAccount;
    @Bind(R.id.viewGroup_personalInfo) LinearLayout mViewGroupPersonalInformation;
    @Bind(R.id.imageView_profilePhoto) ImageView mImageViewProfilePhoto;
    @Bind(R.id.I_didntRegister) DivvyTextInputLayout mTextInputFirstName;
    @Bind(R.id.editText_firstName) IconifiedEditText mEditTextFirstName;
    @Bind(R.id.dealership) DivvyTextInputLayout mTextInputLast;
    @Bind(R.id.editText_lastName) IconifiedEditText mEditTextLastName;
    @Bind(R.id.energy_exported) IconifiedEditText mEditTextEmail;
    @Bind(R.id.send) DivvyTextInputLayout mTextInputMobile;
    @Bind(R.id.editText_mobile) IconifiedEditText mEditTextMobile;
    @Bind(R.id.geek) DivvyTextInputLayout mTextInputPassword;
    @Bind(R.id.editText_password) IconifiedEditText mEditTextPassword;
    @Bind(R.id.editText_age) IconifiedEditText mEditTextAge;
    @Bind(R.id.editText_address) IconifiedEditText mEditTextAddress;

    /**
     * Set by every field watcher and by picking or removing a photo; only populateFields clears
     * it. discardEdits and saveProfile use it to skip the dialog or the network.
     */
    boolean hasChanges;
    /**
     * Starts false on every new instance and is not restored from savedInstanceState.
     */
    boolean isEditing;
    boolean mobileChanged;
    boolean passwordChanged;
    boolean photoChanged;
    /**
     * rider is the local copy that is changed during a save and persisted after the server accepts
     * it. updatedRider holds only the email plus the changed or present fields sent to the API.
     */
    Rider rider;
    Rider updatedRider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);

        // Binding must come before setupListeners and the mode switch, because both touch the
        // bound fields.
        ButterKnife.bind(this);

        photoHandler = new PhotoHandler(this, 0);

        ActionBar supportActionBar = getSupportActionBar();
        assert supportActionBar != null;

        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_up_24dp);

        // Listeners are attached before populateFields so that its setText calls fire them too;
        // populateFields then clears the flags as its last step.
        setupListeners();

        // isEditing still holds its default here, so this takes the view-mode path, which also
        // fills the fields.
        if (!isEditing) {
            showViewMode();
        } else {
            populateFields();
            enterEditMode();
        }
    }

    private void setupListeners() {
        mEditTextFirstName.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                hasChanges = true;
            }
        });

        mEditTextLastName.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                hasChanges = true;
            }
        });

        mEditTextEmail.setValidator(new IconifiedEditText.ValidatorAdapter() {
            @Override
            public boolean isValid(@NonNull CharSequence text) {
                return ValidationHelper.isValidEmail(text.toString().trim());
            }
        });

        mEditTextPassword.setValidator(new IconifiedEditText.ValidatorAdapter() {
            @Override
            public boolean isValid(@NonNull CharSequence text) {
                // Unlike email and mobile, the password is checked untrimmed, so leading or
                // trailing spaces count.
                return ValidationHelper.isValidPassword(text.toString());
            }
        });

        mEditTextPassword.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                hasChanges = true;
                passwordChanged = true;
            }
        });

        // The formatting watcher is added before the flag watcher, and both run on each change. A
        // programmatic setText therefore also sets mobileChanged until populateFields resets it.
        mEditTextMobile.addTextChangedListener(new PhoneNumberFormattingTextWatcher(Locale.US.getCountry()));
        mEditTextMobile.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                hasChanges = true;
                mobileChanged = true;
            }
        });

        mEditTextMobile.setValidator(new IconifiedEditText.ValidatorAdapter() {
            @Override
            public boolean isValid(@NonNull CharSequence text) {
                return ValidationHelper.isValidMobile(text.toString().trim());
            }
        });

        mEditTextAge.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                hasChanges = true;
            }
        });

        mEditTextAddress.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                hasChanges = true;
            }
        });
    }

    private void populateFields() {
        // The rider is read again from the manager on each call, so view mode always shows the
        // stored state and drops unsaved edits. The assert only runs when assertions are enabled.
        rider = Graph.currentRiderManager().getRider();

        assert rider != null;

        if (!TextUtils.isEmpty(rider.getProfilePic())) {
            photoHandler.setPhotoUri(Uri.parse(rider.getProfilePic()));
        }

        loadProfilePhoto();

        mEditTextFirstName.setText(rider.getFullName().getFirstName());
        mEditTextLastName.setText(rider.getFullName().getLastName());
        mEditTextEmail.setText(rider.getEmail());
        mEditTextMobile.setText("");
        // The stored mobile is shown in US national format; validateAndSubmit later trims and
        // validates whatever text the field then holds.
        mEditTextMobile.setText(PhoneNumberHelper.formatNumber(rider.getMobile(), Locale.US.getCountry(), PhoneNumberUtil.PhoneNumberFormat.NATIONAL));

        // Riders with a Facebook id get no password row, so they never hit the password
        // confirmation in saveProfile.
        if (rider.getFacebookId() != null) {
            mTextInputPassword.setVisibility(View.GONE);
        } else {
            mTextInputPassword.setVisibility(View.VISIBLE);
            // Placeholder; the real password is never shown
            mEditTextPassword.setText("**********");
        }

        // Age counts only when it is non-null and positive; a stored 0 is treated like a missing
        // age.
        boolean hasAge = rider.getAge() != null && rider.getAge() > 0;
        boolean hasAddress = !TextUtils.isEmpty(rider.getAddress());

        // The whole group is hidden only when both values are missing. setFieldsEnabled(true)
        // shows every part of it again in edit mode so empty values can be filled in.
        if (!hasAge && !hasAddress) {
            mViewGroupPersonalInformation.setVisibility(View.GONE);
        } else {
            mViewGroupPersonalInformation.setVisibility(View.VISIBLE);
            if (hasAge) {
                mEditTextAge.setText(String.valueOf(rider.getAge()));
                mEditTextAge.setVisibility(View.VISIBLE);
            } else {
                mEditTextAge.setText("");
                mEditTextAge.setVisibility(View.GONE);
            }

            if (hasAddress) {
                mEditTextAddress.setText(rider.getAddress());
                mEditTextAddress.setVisibility(View.VISIBLE);
            } else {
                mEditTextAddress.setText("");
                mEditTextAddress.setVisibility(View.GONE);
            }
        }

        // These resets must come after the setText calls above, since each of those fired a
        // watcher and set the flags.
        hasChanges = false;
        mobileChanged = false;
        passwordChanged = false;
        photoChanged = false;
    }

    /**
     * isEditing is cleared before invalidateOptionsMenu, so onPrepareOptionsMenu inflates the view
     * menu. Focus moves to the header so it leaves the disabled fields, and populateFields reloads
     * the stored rider, which reverts any unsaved text and re-hides an empty age or address.
     */
    final void showViewMode() {
        isEditing = false;

        invalidateOptionsMenu();

        setFieldsEnabled(false);

        mViewGroupHeader.requestFocus();
        populateFields();

        ActionBar supportActionBar = getSupportActionBar();
        assert supportActionBar != null;

        supportActionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_up_24dp);
        supportActionBar.setTitle(R.string.title_profile);
    }

    /**
     * Does not repopulate; the fields keep the values that view mode loaded, and isEditing is set
     * before the menu is rebuilt so the edit menu appears.
     */
    private void enterEditMode() {
        isEditing = true;

        invalidateOptionsMenu();

        setFieldsEnabled(true);

        ActionBar supportActionBar = getSupportActionBar();
        assert supportActionBar != null;

        supportActionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        supportActionBar.setTitle(R.string.title_editProfile);
    }

    /**
     * The email field is not in this list, so this method never enables it. Disabling hides
     * nothing; hiding empty age or address is left to populateFields.
     */
    private void setFieldsEnabled(boolean enabled) {
        mEditTextFirstName.setEnabled(enabled);
        mEditTextLastName.setEnabled(enabled);
        mEditTextMobile.setEnabled(enabled);
        mEditTextPassword.setEnabled(enabled);
        mEditTextAge.setEnabled(enabled);
        mEditTextAddress.setEnabled(enabled);

        if (enabled) {
            mEditTextAge.setVisibility(View.VISIBLE);
            mEditTextAddress.setVisibility(View.VISIBLE);
            mViewGroupPersonalInformation.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing first matters because this runs again after each invalidateOptionsMenu, and
        // inflating twice would duplicate the items.
        menu.clear();

        if (isEditing) {
            getMenuInflater().inflate(R.menu.menu_profile_edit, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_profile, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = true;

        switch (menuItem.getItemId()) {
            // In edit mode the up button shows a close icon and acts as cancel, going through the
            // same discard path as back.
            case android.R.id.home:
                if (isEditing) {
                    discardEdits();
                } else {
                    ActivityCompat.finishAfterTransition(this);
                }
                break;
            case R.id.menu_item_editProfile:
                enterEditMode();
                break;
            case R.id.menu_item_saveProfile:
                saveProfile();
                break;
            default:
                handled = super.onOptionsItemSelected(menuItem);
        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        if (isEditing) {
            discardEdits();
        } else {
            super.onBackPressed();
        }
    }

    private void discardEdits() {
        // The dialog appears only when something changed. Discard reverts through showViewMode;
        // cancel just closes the dialog and leaves the rider in edit mode with the edits kept.
        if (hasChanges) {
            new MaterialDialog.Builder(this)
                .content(R.string.dialog_discardChanges)
                .positiveText(R.string.button_discard)
                .negativeText(R.string.button_cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        showViewMode();
                    }
                }).build().show();
        } else {
            showViewMode();
        }
    }

    /**
     * With no changes this returns to view mode without any network call. A changed password must
     * be typed again in a dialog: a match goes on to validation, a mismatch calls this method
     * again, which reopens the dialog, and cancel ends the save while staying in edit mode.
     */
    final void saveProfile() {
        if (!hasChanges) {
            showViewMode();
        } else {
            if (passwordChanged) {
                // The new password is captured when the dialog opens and compared with what the
                // rider types into the dialog.
                final String currentPassword = mEditTextPassword.getText().toString();

                new MaterialDialog.Builder(this)
                    .title(R.string.title_confirmPassword)
                    .content(R.string.dialog_confirmPassword)
                    .positiveText(R.string.button_confirm)
                    .negativeText(R.string.button_cancel)
                    .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                    .input(null, null, false, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                            if (currentPassword.equals(input.toString())) {
                                validateAndSubmit();
                            } else {
                                saveProfile();
                            }
                        }
                    }).build().show();
            } else {
                validateAndSubmit();
            }
        }
    }

    final void validateAndSubmit() {
        String firstName = mEditTextFirstName.getText().toString().trim();
        String lastName = mEditTextLastName.getText().toString().trim();
        String mobile = mEditTextMobile.getText().toString().trim();
        String password = mEditTextPassword.getText().toString();
        // The age starts as the stored value and is replaced only when the field parses. For
        // example, "" or "abc" throws NumberFormatException and keeps the old age, while "30"
        // gives 30.
        Integer age = rider.getAge();

        try {
            age = Integer.parseInt(mEditTextAge.getText().toString());
        } catch (NumberFormatException ignore) {
        }

        String address = mEditTextAddress.getText().toString().trim();

        // Every invalid field gets its error, but focus goes to the first one found, in the order
        // first name, last name, mobile, password.
        EditText focusView = null;

        if (TextUtils.isEmpty(firstName)) {
            mTextInputFirstName.setError(getString(R.string.error_firstNameRequired));
            focusView = mEditTextFirstName;
        }

        if (TextUtils.isEmpty(lastName)) {
            mTextInputLast.setError(getString(R.string.error_lastNameRequired));

            if (focusView == null) {
                focusView = mEditTextLastName;
            }
        }

        // Mobile and password are checked only when edited; otherwise the mobile holds the stored
        // number and the password holds the placeholder, which are not meant to be validated.
        if (mobileChanged) {
            if (!PhoneNumberHelper.isValid(mobile)) {
                mTextInputMobile.setError(getString(R.string.error_invalidPhoneNumber));

                if (focusView == null) {
                    focusView = mEditTextMobile;
                }
            }
        }

        if (passwordChanged) {
            if (!ValidationHelper.isValidPassword(password)) {
                mTextInputPassword.setError(getString(R.string.error_invalidPassword));

                if (focusView == null) {
                    focusView = mEditTextPassword;
                }
            }
        }

        if (focusView != null) {
            focusView.requestFocus();
        } else {
            // The email is copied across unchanged because the email field is never enabled for
            // editing.
            updatedRider = new Rider();
            updatedRider.setEmail(rider.getEmail());

            FullName fullName = new FullName(firstName, lastName);

            // The trimmed input is compared with the stored names, so adding only spaces around a
            // name does not count as a change.
            boolean nameChanged = !rider.getFullName().getFirstName().equals(firstName) ||
                !rider.getFullName().getLastName().equals(lastName);

            if (nameChanged) {
                updatedRider.setFullName(fullName);
                // rider is changed in memory now, but it is persisted only after the server update
                // succeeds in updateProfile.
                rider.setFullName(fullName);
            }

            if (mobileChanged) {
                updatedRider.setMobile(mobile);
                rider.setMobile(mobile);
            }

            if (passwordChanged) {
                // The password is sent to the server but never copied into the local rider.
                updatedRider.setPassword(password);
            }

            // Age and address are sent whenever present, changed or not. An age of 0 or below, or
            // a blank address, is left out of both objects.
            if (age != null && age > 0) {
                updatedRider.setAge(age);
                rider.setAge(age);
            }

            if (!TextUtils.isEmpty(address)) {
                updatedRider.setAddress(address);
                rider.setAddress(address);
            }

            // A changed mobile routes through verification first; the save resumes in
            // onActivityResult when MobileVerificationActivity returns.
            if (mobileChanged) {
                requestMobileVerification();
            } else {
                updateProfile();
            }
        }
    }

    private void requestMobileVerification() {
        // The field is read again here, and trimmed the same way as the value that
        // validateAndSubmit checked and stored.
        final String mobile = mEditTextMobile.getText().toString().trim();

        showBlockingDialog(R.string.dialog_please_wait);

        // The continuation runs on the UI thread so it can close the blocking dialog and start the
        // verification activity. It returns a void task and does not pass the response on.
        RalsaLioApiClient.requestMobileVerification(mobile).continueWithTask(new Continuation<DivvyDefaultResponse, Task<Void>>() {
            @Override
            public Task<Void> then(@NonNull final Task<DivvyDefaultResponse> task) {
                hideBlockingDialog();

                if (task.isFaulted()) {
                    new MaterialDialog.Builder(ProfileActivity.this)
                        .content(task.getError().getLocalizedMessage())
                        .positiveText(android.R.string.ok)
                        .build().show();
                } else if (task.isCompleted()) {
                    startActivityForResult(MobileVerificationActivity.newIntent(ProfileActivity.this), REQUEST_CODE_VERIFY_MOBILE);
                }

                return task.makeVoid();
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Runs in three stages: a background photo step, then the API call, then a UI-thread result.
     * onSuccessTask skips the API call when the upload fails, and that fault reaches the last
     * stage, which shows it.
     */
    private void updateProfile() {
        showBlockingDialog(R.string.dialog_updating);

        // Yields null when the photo is unchanged and an empty URL when it was removed
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                if (photoChanged) {
                    if (photoHandler.hasPhoto()) {
                        Cloudinary cloudinary = new Cloudinary(Graph.currentEnvironmentManager().getCloudinaryConfig());

                        // try-with-resources closes the stream after the upload. Each upload gets
                        // a new random public id under rider/profile/, and the image's secure_url
                        // from the upload result becomes the new profile pic.
                        try (InputStream inputStream = getContentResolver().openInputStream(photoHandler.getPhotoUri())) {
                            Map<String, String> params = new HashMap<>();
                            params.put("public_id", "rider/profile/" + UUID.randomUUID().toString() + ".jpeg");
                            return (String) cloudinary.uploader().uploadLargeRaw(inputStream, params).get("secure_url");
                        }
                    } else {
                        return "";
                    }
                } else {
                    return null;
                }
            }
        }).onSuccessTask(new Continuation<String, Task<Object>>() {
            @Override
            public Task<Object> then(@NonNull Task<String> task) {
                if (photoChanged) {
                    // Only a changed photo touches profilePic; an empty result clears the picture,
                    // and null never reaches here because photoChanged is false in that case.
                    updatedRider.setProfilePic(task.getResult());
                    rider.setProfilePic(task.getResult());
                }

                // Returning the API task makes the next stage wait for the server's answer rather
                // than for the upload alone.
                return RalsaLioApiClient.updateRiderProfile(updatedRider);
            }
        }).continueWithTask(new Continuation<Object, Task<Void>>() {
            @Override
            public Task<Void> then(@NonNull final Task<Object> task) {
                // The blocking dialog is closed on both failure and success.
                hideBlockingDialog();

                if (task.isFaulted()) {
                    new MaterialDialog.Builder(ProfileActivity.this)
                        .title(R.string.title_profileUpdateFailed)
                        .content(task.getError().getLocalizedMessage())
                        .positiveText(android.R.string.ok)
                        .build().show();
                } else if (task.isCompleted()) {
                    // The edited rider is persisted before showViewMode, because showViewMode
                    // reloads the fields from the rider manager.
                    Graph.currentRiderManager().saveRider(rider);

                    showViewMode();
                }

                return task.makeVoid();
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // photoHandler handles its own result first. Only RESULT_OK marks the photo as changed and
        // redraws it; a cancelled pick leaves the flags as they were.
        if (photoHandler.isOwnRequestCode(requestCode)) {
            photoHandler.onActivityResult(requestCode, resultCode, data);

            if (resultCode == RESULT_OK) {
                hasChanges = true;
                photoChanged = true;
                loadProfilePhoto();
            }
        } else if (REQUEST_CODE_VERIFY_MOBILE == requestCode) {
            // Mobile has been submitted for verification

            if (resultCode == RESULT_OK && data != null) {
                // Mobile verified, proceed to save profile
                updateProfile();
            } else {
                // Mobile verification aborted, so abort update
                Toast.makeText(this, R.string.toast_profileUpdateAborted, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Taps do nothing in view mode. Removing the photo in the options marks a change and redraws
     * the blank placeholder through loadProfilePhoto.
     */
    @OnClick(R.id.imageView_profilePhoto) public void onProfilePhotoTap(ImageView imageView) {
        if (isEditing) {
            photoHandler.showPhotoOptions(R.string.title_profilePhoto, new PhotoHandler.OnPhotoOptionsAdapter() {
                @Override
                public void onPhotoRemoved() {
                    hasChanges = true;
                    photoChanged = true;
                    loadProfilePhoto();
                }
            });
        }
    }

    final void loadProfilePhoto() {
        // The image is forced to a square of this dimension and center-cropped before the circular
        // target draws it into the header image view.
        int photoSize = getResources().getDimensionPixelSize(R.dimen.button_profilePhotoSize);

        RequestManager requestManager = Glide.with(this);
        DrawableTypeRequest request;

        if (photoHandler.hasPhoto()) {
            request = requestManager.load(photoHandler.getPhotoUri());
        } else {
            // Boxing the id picks the resource overload of load, so the blank placeholder drawable
            // is shown when there is no photo.
            request = requestManager.load(Integer.valueOf(R.drawable.blank_profile));
        }

        request.asBitmap()
            .override(photoSize, photoSize)
            .centerCrop()
            .into(new CircularImageViewGlideTarget(mImageViewProfilePhoto));
    }
}
