/*
 * Shows the rider's points balance on a screen with an up arrow. onCreate inflates the layout,
 * binds the text view and starts loadPoints. The reply is handled on the UI thread, which fills
 * the text view on success or shows an error dialog on failure.
 */
package com.ralsalio.android.rider.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralsalio.android.common.app.BaseActivity;
import com.ralsalio.android.common.R;
import com.ralsalio.android.rider.api.RalsaLioApiClient;
import com.ralsalio.android.rider.api.ralsalio.riders.MyPointsResponse;

public class DivvyPointsActivity extends BaseActivity {
    
    @Bind(R.id.textview_divvy_points) TextView mTextViewDivvyPoints;

    @NonNull
    public static Intent newIntent(Context context) {
        return new Intent(context, DivvyPointsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_divvy_points);
        // Binding must follow setContentView, because it looks the views up in the inflated
        // layout.
        ButterKnife.bind(this);

        final ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_up_24dp);

        loadPoints();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow finishes the screen, letting an exit transition play where the
                // platform supports one.
                ActivityCompat.finishAfterTransition(this);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void loadPoints() {
        RalsaLioApiClient.getMyPoints()
                .continueWithTask(new Continuation<MyPointsResponse, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<MyPointsResponse> task) {
                        // Faulted is tested first because a faulted task also counts as completed.
                        if (task.isFaulted()) {
                            // A screen the rider already left shows no error.
                            if (!isFinishing()) {
                                new MaterialDialog.Builder(DivvyPointsActivity.this)
                                        .content(task.getError().getLocalizedMessage())
                                        .positiveText(android.R.string.ok)
                                        .build()
                                        .show();
                            }
                        } else if (task.isCompleted()) {
                            MyPointsResponse myPointsResponse = task.getResult();
                            // %.0f prints no decimals and rounds, so a balance of 12.6 shows as
                            // 13.
                            mTextViewDivvyPoints.setText(
                                    String.format("%.0f", myPointsResponse.getBalance()));
                        }

                        // Passes the load's outcome on as a Task<Void> without its result.
                        return task.makeVoid();
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }
}
