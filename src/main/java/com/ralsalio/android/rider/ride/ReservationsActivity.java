/*
 * Lists the rider's reservations and opens a tapped one in the details screen. onCreate finds the
 * list fragment and then loads reservations from the API; the continuation either fills the list
 * or shows an error dialog on the UI thread. When the details screen returns DETAILS_CANCELED with
 * an intent, the cancelled ride is removed from the list without reloading.
 */
package com.ralsalio.android.rider.ride;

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
import com.ralsalio.android.common.R;
import com.ralsalio.android.common.RidesListFragment;
import com.ralsalio.android.common.app.BaseActivity;
import com.ralsalio.android.common.model.Ride;
import com.ralsalio.android.rider.api.RalsaLioApiClient;

import java.util.List;

public class ReservationsActivity extends BaseActivity implements RidesListFragment.OnRideClickListener {
    RidesListFragment ridesListFragment;

    @NonNull
    public static Intent createIntent(Context context) {
        return new Intent(context, ReservationsActivity.class);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservations);
        ButterKnife.bind(this);

        // The up indicator is replaced with a close icon, and the home action finishes the
        // activity in onOptionsItemSelected.
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_close_24dp);

        // Has to be found before loadReservations, because the load continuation writes into it.
        ridesListFragment = (RidesListFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentList);

        loadReservations();
    }

    protected void loadReservations() {
        RalsaLioApiClient.getReservations().continueWith(new Continuation<List<Ride>, Object>() {
            @Override public Object then(Task<List<Ride>> task) {
                if (task.isFaulted()) {
                    // error
                    new MaterialDialog.Builder(ReservationsActivity.this)
                            .content(task.getError().getLocalizedMessage())
                            .positiveText(android.R.string.ok)
                            .build()
                            .show();
                } else if (task.isCompleted()) {
                    // Runs for a completed task that did not fault; it passes the returned list
                    // together with the label_no_reservations message resource.
                    ridesListFragment.setRidesWithMessage(task.getResult(), R.string.label_no_reservations);
                }
                return task.makeVoid();
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishing with finishAfterTransition lets a shared-element exit transition play
                // before the activity closes.
                ActivityCompat.finishAfterTransition(this);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override public void onRideClick(Ride ride) {
        // onActivityResult matches request code 10 to recognise results from the details screen.
        startActivityForResult(RideDetailsActivity.newIntent(this, ride), 10);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without an intent is ignored; the default back key result, for example, carries
        // none.
        if (requestCode == 10 && data != null) {
            switch (resultCode) {
                case RideDetailsActivity.DETAILS_CANCELED:
                    // The details screen returns the cancelled ride under its own ARGS_RIDE key,
                    // and that ride object is what removeRide receives.
                    Ride cancelledRide = data.getParcelableExtra(RideDetailsActivity.ARGS_RIDE);
                    ridesListFragment.removeRide(cancelledRide);
                    break;
            }
        }
    }
}
