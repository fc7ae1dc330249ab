package com.ralsalio.android.common.helper;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loads the device owner's profile ({@link AccountUtils#getUserProfile(Context)}) in the
 * background. The result is never null, and is cached: a restarted loader delivers it again
 * without a new query.
 */
public class UserProfileLoader extends AsyncTaskLoader<AccountUtils.UserProfile> {

    private AccountUtils.UserProfile profile;

    public UserProfileLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        if (profile != null) {
            deliverResult(profile);
        }
        if (profile == null || takeContentChanged()) {
            forceLoad();
        }
    }

    @Override
    public AccountUtils.UserProfile loadInBackground() {
        AccountUtils.UserProfile result = AccountUtils.getUserProfile(getContext());
        return result != null ? result : new AccountUtils.UserProfile();
    }

    @Override
    public void deliverResult(AccountUtils.UserProfile data) {
        profile = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        profile = null;
    }
}
