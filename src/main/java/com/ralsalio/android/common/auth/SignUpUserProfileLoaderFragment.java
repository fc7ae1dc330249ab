/*
 * A sign-up step that adds an IdentityFragment into a container chosen by the subclass and fills
 * it from a user profile loaded in the background. onCreate reuses the child found by its tag, or
 * adds a new one, and then starts the loader. When the profile arrives, populateProfile copies the
 * photo and the first given and family names into the child, and offers every loaded name as a
 * dropdown suggestion. Subclasses supply the container id and reach the child through
 * getIdentityFragment.
 */
package com.ralsalio.android.common.auth;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.ArrayAdapter;

import com.ralsalio.android.common.helper.AccountUtils;
import com.ralsalio.android.common.helper.UserProfileLoader;

import java.util.List;

/**
 * Sign-up step that hosts an {@link IdentityFragment} and prefills it from the loaded user profile.
 */
public abstract class SignUpUserProfileLoaderFragment extends SignUpStepFragment
        implements LoaderManager.LoaderCallbacks<AccountUtils.UserProfile> {

    /**
     * Set in onCreate. After recreation it is the instance the child fragment manager restored, so
     * the fields already filled in are kept.
     */
    private IdentityFragment identityFragment;

    @Override
    public void onLoadFinished(Loader<AccountUtils.UserProfile> loader, AccountUtils.UserProfile userProfile) {
        populateProfile(loader, userProfile);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If necessary create identity fragment.
        final FragmentManager childFragmentManager = getChildFragmentManager();
        identityFragment = (IdentityFragment) childFragmentManager.findFragmentByTag(IdentityFragment.tag);
        if (identityFragment == null) {
            identityFragment = new IdentityFragment();
            childFragmentManager.beginTransaction().replace(getLayoutId(), identityFragment, IdentityFragment.tag).commit();
        }
        // Start the loader on first creation only.
        if (savedInstanceState == null) {
            // Uses loader id 0 with empty arguments. onCreateLoader ignores both and always builds
            // a UserProfileLoader for the host activity.
            getLoaderManager().initLoader(0, Bundle.EMPTY, this);
        }
    }

    protected IdentityFragment getIdentityFragment() {
        return identityFragment;
    }

    @Override
    public Loader<AccountUtils.UserProfile> onCreateLoader(int id, Bundle args) {
        return new UserProfileLoader(getActivity());
    }

    /**
     * Relies on the identity fragment's views and photo handler being ready, since the setters act
     * on them directly. Empty name lists give empty fields. For example, with given names Ann and
     * Anna and no family names, the first name becomes Ann, the last name stays empty and the
     * first-name dropdown offers both.
     */
    public void populateProfile(Loader<AccountUtils.UserProfile> loader, AccountUtils.UserProfile profile) {
        final List<String> names = profile.getGivenNames();
        final List<String> familyNames = profile.getFamilyNames();
        final Uri photo = profile.getPhotoUri();

        // If name and photo prefills are enabled, fill them in.
        if (identityFragment.isPrefillPhotoEnabled()) {
            identityFragment.setPhoto(photo);
        }
        if (identityFragment.isPrefillNamesEnabled()) {
            identityFragment.setFirstName(!names.isEmpty() ? names.get(0) : "");
            identityFragment.setLastName(!familyNames.isEmpty() ? familyNames.get(0) : "");
            identityFragment.getFirstNameEditText().setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, names));
            identityFragment.getLastNameEditText().setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, familyNames));
        }
    }

    /**
     * Nothing needs releasing here, because the profile's values were already copied into the
     * identity fragment's views.
     */
    @Override
    public void onLoaderReset(Loader<AccountUtils.UserProfile> loader) {

    }

    /** Id of the container view that holds the {@link IdentityFragment}. */
    protected abstract int getLayoutId();
}
