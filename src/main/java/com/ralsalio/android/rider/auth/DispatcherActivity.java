/*
 * Chooses the first real screen at launch: a stored rider token leads to SplashActivity, and no
 * token leads to WelcomeActivity.
 */
package com.ralsalio.android.rider.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralsalio.android.common.app.BaseActivity;
import com.ralsalio.android.rider.Graph;

public class DispatcherActivity extends BaseActivity {


    /**
     * CLEAR_TASK together with NEW_TASK empties the existing task, so the screen chosen here
     * starts with no back stack, for example after sign-out.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, DispatcherActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Routes without setting a layout, then finishes so this activity never stays on the back
        // stack.
        Intent switchTo = new Intent(DispatcherActivity.this,
                isSignedIn() ? SplashActivity.class : WelcomeActivity.class);
        startActivity(switchTo);
        finish();
    }

    /**
     * A non-null stored token counts as signed in; the token is not validated here.
     */
    protected boolean isSignedIn() {
        return Graph.currentRiderManager().getToken() != null;
    }

}
