/*
 * Shows the rider's referral code and lets them share it. onCreate binds the views and calls
 * loadReferral. Its UI-thread continuation either stores the result in referral and shows its
 * code, or shows the error in a dialog. onShareCodeTap reads that stored referral, so sharing does
 * nothing until the load has succeeded.
 */
package com.ralsalio.android.rider.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralsalio.android.common.app.BaseActivity;
import com.ralsalio.android.common.model.Referral;
import com.ralsalio.android.common.R;
import com.ralsalio.android.rider.api.RalsaLioApiClient;

public class ReferralActivity extends BaseActivity {
    
    @Bind(R.id.textview_referral_code) TextView mTextViewReferralCode;
    
    /**
     * Null until loadReferral succeeds; onShareCodeTap checks this before building the share
     * intent.
     */
    Referral referral;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral);
        ButterKnife.bind(this);

        final ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_up_24dp);

        loadReferral();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up finishes this screen, with an exit transition where supported.
                ActivityCompat.finishAfterTransition(this);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @OnClick(R.id.button_share_code)
    void onShareCodeTap() {
        if (referral != null) {
            Intent sendIntent = new Intent();
            // ACTION_SEND with text/plain lets the system offer any app that accepts plain text,
            // with the code as the message body and an empty subject.
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            sendIntent.putExtra(Intent.EXTRA_TEXT, referral.getCode());
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        }
    }

    private void loadReferral() {
        RalsaLioApiClient.getReferralCode()
                .continueWithTask(new Continuation<Referral, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Referral> task) {
                        // Checked before isCompleted, which a faulted task also satisfies.
                        if (task.isFaulted()) {
                            new MaterialDialog.Builder(ReferralActivity.this)
                                    .content(task.getError().getLocalizedMessage())
                                    .positiveText(android.R.string.ok)
                                    .build()
                                    .show();
                        } else if (task.isCompleted()) {
                            // Stored before display, so a later share tap sends the same code
                            // shown on screen.
                            referral = task.getResult();
                            mTextViewReferralCode.setText(referral.getCode());
                        }

                        // Converts the outcome into the Task<Void> the continuation type declares.
                        return task.makeVoid();
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }
}
