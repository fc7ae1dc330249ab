/*
 * Lists the rider's past rides and opens the details of a tapped one. onCreate keeps the rides
 * fragment from the layout and calls loadHistory. Its continuation runs on the UI thread and
 * either hands the rides to that fragment or shows the error in a dialog, and taps come back
 * through onRideClick.
 */
package com.ralsalio.android.rider.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import bolts.Continuation;
import bolts.Task;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralsalio.android.common.RidesListFragment;
import com.ralsalio.android.common.app.BaseActivity;
import com.ralsalio.android.common.model.Ride;
import com.ralsalio.android.common.R;
import com.ralsalio.android.rider.api.RalsaLioApiClient;
import com.ralsalio.android.rider.ride.RideDetailsActivity;

import java.util.List;

public class HistoryActivity extends BaseActivity implements RidesListFragment.OnRideClickListener {

    @NonNull
    public static Intent newIntent(Context context) {
        return new Intent(context, HistoryActivity.class);
    }

    /**
     * Set in onCreate before loadHistory runs, so it is available when the result arrives.
     */
    RidesListFragment ridesFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        ButterKnife.bind(this);

        final ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_up_24dp);

        ridesFragment = (RidesListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_rides);
        loadHistory();
    }

    protected void loadHistory() {
        RalsaLioApiClient.getHistory()
                .continueWith(new Continuation<List<Ride>, Object>() {
                    @Override
                    public Object then(Task<List<Ride>> task) {
                        // Checked first because a faulted task is also completed; the dialog shows
                        // the error's localized message.
                        if (task.isFaulted()) {
                            new MaterialDialog.Builder(HistoryActivity.this)
                                    .content(task.getError().getLocalizedMessage())
                                    .positiveText(android.R.string.ok)
                                    .build()
                                    .show();
                        } else if (task.isCompleted()) {
                            // Hands the rides and the label_no_history string to the fragment,
                            // which decides how to show them.
                            ridesFragment.setRidesWithMessage(
                                    task.getResult(),
                                    R.string.label_no_history
                            );
                        }
                        // continueWith wraps whatever is returned in a new task, which loadHistory
                        // does not keep.
                        return task.makeVoid();
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up finishes this screen with any exit transition rather than navigating to a
                // parent.
                ActivityCompat.finishAfterTransition(this);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onRideClick(Ride ride) {
        startActivity(RideDetailsActivity.newIntent(HistoryActivity.this, ride));
    }
}
