/*
 * A fragment that collects a first name, a last name and a profile photo, with the photo picked
 * and held through a PhotoHandler. onViewCreated binds the fields and routes taps on the photo or
 * its error text to showPhotoOptions. onActivityCreated then builds the handler, restores its
 * state and draws the photo, so setPhoto, getPhoto and validateInput need that step done first.
 * Activity results for the handler's request codes are forwarded to it and the photo is redrawn
 * through Glide. validateInput marks name and photo errors and focuses the first failure.
 */
package com.ralsalio.android.common.auth;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralsalio.android.common.R;
import com.ralsalio.android.common.app.BaseFragment;
import com.ralsalio.android.common.helper.CircularImageViewGlideTarget;
import com.ralsalio.android.common.helper.PhotoHandler;
import com.ralsalio.android.common.helper.text.TextWatcherAdapter;
import com.ralsalio.android.common.widget.DivvyTextInputLayout;
import com.ralsalio.android.common.widget.IconifiedEditText;

public class IdentityFragment extends BaseFragment {

    /**
     * Used as the fragment tag when a parent adds this fragment and later looks it up again.
     */
    public static final String tag = IdentityFragment.class.getSimpleName();

    DivvyTextInputLayout firstNameLayout;
    private IconifiedEditText firstNameEditText;
    DivvyTextInputLayout lastNameLayout;
    private IconifiedEditText lastNameEditText;
    private View profilePhotoGroup;
    private ImageView profilePhotoImage;
    private TextView profilePhotoErrorView;

    /**
     * Created in onActivityCreated, not at construction. It holds the chosen photo URI and is
     * saved into and restored from the fragment's state bundle.
     */
    private PhotoHandler photoHandler;

    /**
     * Name checks start off and the photo check starts on. The two prefill flags have no setters
     * here and are read by the parent that fills in profile data.
     */
    boolean nameValidationEnabled = false;
    boolean photoValidationEnabled = true;
    boolean prefillNamesEnabled = true;
    boolean prefillPhotoEnabled = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_identity, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        firstNameLayout = (DivvyTextInputLayout) view.findViewById(R.id.textInputLayout_firstName);
        firstNameEditText = (IconifiedEditText) firstNameLayout.getEditText();
        firstNameEditText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                firstNameLayout.setErrorEnabled(false);
            }
        });

        lastNameLayout = (DivvyTextInputLayout) view.findViewById(R.id.textInputLayout_lastName);
        lastNameEditText = (IconifiedEditText) lastNameLayout.getEditText();
        lastNameEditText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                lastNameLayout.setErrorEnabled(false);
            }
        });

        profilePhotoGroup = view.findViewById(R.id.viewGroup_profilePhoto);
        profilePhotoImage = (ImageView) view.findViewById(R.id.imageView_profilePhoto);
        // Tapping either the photo or its error message opens the photo options, and opening them
        // also hides the error.
        profilePhotoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoOptions();
            }
        });
        profilePhotoErrorView = (TextView) view.findViewById(R.id.textView_profilePhotoError);
        profilePhotoErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoOptions();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler is built and its saved state restored before the first updatePhotoView, so a
        // photo chosen before recreation is drawn again.
        photoHandler = new PhotoHandler(this, 0);
        if (savedInstanceState != null) {
            photoHandler.restoreState(savedInstanceState);
        }
        updatePhotoView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are left to the superclass. A result for the handler
        // updates its photo, then the image.
        if (photoHandler.isOwnRequestCode(requestCode)) {
            photoHandler.onActivityResult(requestCode, resultCode, data);
            updatePhotoView();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        photoHandler.saveState(outState);
    }

    /**
     * Loads the handler's photo URI when it has one, otherwise the blank profile drawable, which
     * also serves as the placeholder. The bitmap is sized square to the profile-photo button,
     * center-cropped and drawn through a circular target.
     */
    final void updatePhotoView() {
        int size = getResources().getDimensionPixelSize(R.dimen.button_profilePhotoSize);
        (photoHandler.hasPhoto() ? Glide.with(this).load(photoHandler.getPhotoUri()) : Glide.with(this).load(R.drawable.blank_profile))
                .asBitmap()
                .placeholder(R.drawable.blank_profile)
                .override(size, size)
                .centerCrop()
                .into(new CircularImageViewGlideTarget(profilePhotoImage));
    }

    /**
     * Name checks run only when enabled, and a name field fails if its error is still enabled or
     * it is empty after trimming. The photo fails if its error is already visible, or if the
     * handler has no URI, in which case the missing-photo message is shown. Focus goes to the
     * first failure in first name, last name, photo order. For example, with name checks off and
     * no photo, the error shows, the image takes focus and false is returned.
     */
    public boolean validateInput() {
        boolean valid = true;
        View focusView = null;
        String firstName = getFirstName();
        String lastName = getLastName();

        if (nameValidationEnabled) {
            if (!firstNameLayout.isErrorEnabled()) {
                if (firstName.isEmpty()) {
                    firstNameLayout.setError(getString(R.string.error_firstNameRequired));
                    valid = false;
                    focusView = firstNameLayout;
                }
            } else {
                valid = false;
                focusView = firstNameLayout;
            }
            if (!lastNameLayout.isErrorEnabled()) {
                if (lastName.isEmpty()) {
                    lastNameLayout.setError(getString(R.string.error_lastNameRequired));
                    valid = false;
                    if (focusView == null) {
                        focusView = lastNameLayout;
                    }
                }
            } else {
                valid = false;
                if (focusView == null) {
                    focusView = lastNameLayout;
                }
            }
        }

        if (photoValidationEnabled) {
            // A visible photo error stays until showPhotoOptions hides it. setPhoto does not hide
            // it, so the photo keeps failing here until then.
            if (profilePhotoErrorView.getVisibility() == View.VISIBLE) {
                valid = false;
                if (focusView == null) {
                    focusView = profilePhotoImage;
                }
            } else if (photoHandler.getPhotoUri() == null) {
                profilePhotoErrorView.setText(R.string.error_missingProfilePhoto);
                profilePhotoErrorView.setVisibility(View.VISIBLE);
                valid = false;
                if (focusView == null) {
                    focusView = profilePhotoImage;
                }
            }
        }

        if (focusView != null) {
            focusView.requestFocus();
        }
        return valid;
    }

    /**
     * Hides any photo error first, so the next validateInput checks the photo afresh. Only the
     * removal callback redraws here. A photo chosen through an activity result is redrawn in
     * onActivityResult.
     */
    public void showPhotoOptions() {
        profilePhotoErrorView.setVisibility(View.GONE);
        photoHandler.showPhotoOptions(R.string.title_profilePhoto, new PhotoHandler.OnPhotoOptionsAdapter() {
            @Override
            public void onPhotoRemoved() {
                updatePhotoView();
            }
        });
    }

    public void setFirstName(String firstName) {
        firstNameEditText.setText(firstName);
    }

    public String getFirstName() {
        return firstNameEditText.getText().toString().trim();
    }

    public void setLastName(String lastName) {
        lastNameEditText.setText(lastName);
    }

    public String getLastName() {
        return lastNameEditText.getText().toString().trim();
    }

    /**
     * Acts on photoHandler, so call it only after onActivityCreated. The image is redrawn right
     * away.
     */
    public void setPhoto(@Nullable Uri uri) {
        photoHandler.setPhotoUri(uri);
        updatePhotoView();
    }

    public Uri getPhoto() {
        return photoHandler.getPhotoUri();
    }

    public boolean isPrefillNamesEnabled() {
        return prefillNamesEnabled;
    }

    public boolean isPrefillPhotoEnabled() {
        return prefillPhotoEnabled;
    }

    public void setNameValidationEnabled(boolean nameValidationEnabled) {
        this.nameValidationEnabled = nameValidationEnabled;
    }

    public void setPhotoValidationEnabled(boolean photoValidationEnabled) {
        this.photoValidationEnabled = photoValidationEnabled;
    }

    /**
     * Does nothing until onViewCreated has bound the group, since the field is null before then.
     */
    public void setProfilePhotoVisible(int visibility) {
        if (profilePhotoGroup != null) {
            profilePhotoGroup.setVisibility(visibility);
        }
    }

    public IconifiedEditText getFirstNameEditText() {
        return firstNameEditText;
    }

    public IconifiedEditText getLastNameEditText() {
        return lastNameEditText;
    }
}
