/*
 * Lets the rider redeem a promotion code. onApplyTap trims the entered code, shows a blocking
 * please-wait dialog and sends the code to the API. The reply is handled on the UI thread, which
 * hides that dialog and shows either the error message or a congratulations dialog whose OK closes
 * the screen.
 */
package com.ralsalio.android.rider.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;

import bolts.Continuation;
import bolts.Task;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralsalio.android.common.app.BaseActivity;
import com.ralsalio.android.common.widget.DivvyTextInputLayout;
import com.ralsalio.android.common.widget.MaterialButtonLayout;
import com.ralsalio.android.common.R;
import com.ralsalio.android.rider.api.RalsaLioApiClient;
import com.ralsalio.android.rider.api.ralsalio.promotions.ApplyCodeResponse;

public class PromotionsActivity extends BaseActivity {
    
    /**
     * Filled by ButterKnife.bind in onCreate; null before that.
     */
    @Bind(R.id.text_input_layout_promo_code) DivvyTextInputLayout mTextInputLayoutPromotionCode;
    @Bind(R.id.edittext_promo_code) EditText mEditTextPromotionCode;
    @Bind(R.id.button_apply) MaterialButtonLayout mButtonApply;
    
    @NonNull
    public static Intent newIntent(Context context) {
        return new Intent(context, PromotionsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotions);
        // Binding comes after setContentView because the views are found in the inflated layout;
        // it also attaches the apply button's click handler.
        ButterKnife.bind(this);

        final ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_up_24dp);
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

    @OnClick(R.id.button_apply)
    void onApplyTap() {
        // Trimming makes a code of only spaces count as empty, so the tap does nothing and no
        // request is sent.
        String enteredCode = mEditTextPromotionCode.getText().toString().trim();

        if (!TextUtils.isEmpty(enteredCode)) {
            // Shown before the request and hidden first in the continuation, so it is dismissed
            // whatever the outcome.
            showBlockingDialog(R.string.dialog_please_wait);
            RalsaLioApiClient.applyPromotionCode(enteredCode)
                    .continueWithTask(new Continuation<ApplyCodeResponse, Task<Void>>() {
                        @Override
                        public Task<Void> then(Task<ApplyCodeResponse> task) {
                            hideBlockingDialog();
                            // Checked before isCompleted because a faulted task also counts as
                            // completed; on failure the screen stays open so another code can be
                            // tried.
                            if (task.isFaulted()) {
                                Exception error = task.getError();
                                new MaterialDialog.Builder(PromotionsActivity.this)
                                        .content(error.getLocalizedMessage())
                                        .positiveText(android.R.string.ok)
                                        .build()
                                        .show();
                            } else if (task.isCompleted()) {
                                ApplyCodeResponse result = task.getResult();
                                new MaterialDialog.Builder(PromotionsActivity.this)
                                        .title(R.string.label_congratulations)
                                        .autoDismiss(false)
                                        .content(result.getPromoMessage())
                                        .positiveText(android.R.string.ok)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                                ActivityCompat.finishAfterTransition(PromotionsActivity.this);
                                            }
                                        })
                                        .build()
                                        .show();
                            }
                            // Hands the outcome on as a Task<Void>, dropping the response.
                            return task.makeVoid();
                        }
                    }, Task.UI_THREAD_EXECUTOR);
        }
    }

}
