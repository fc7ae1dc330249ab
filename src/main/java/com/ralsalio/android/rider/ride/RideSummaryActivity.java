/*
 * Shows the end-of-ride screen from the ActiveRideState passed in the launching intent: the fare,
 * an adjustable tip percentage and the total, plus controls to favorite the driver and to submit a
 * rating. The fare and gratuityRate fields are set in onCreate, changed by the tip buttons, and
 * read again when the payment is sent. Saving chains two API calls, rating the driver and then
 * paying the invoice with the current tip, and closes the screen with RESULT_OK only if both
 * succeed. The favorite toggle calls the add or remove API, refetches the profile and stores it,
 * so the button label follows what the server returns.
 */
package com.ralsalio.android.rider.ride;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralsalio.android.common.R;
import com.ralsalio.android.common.api.DivvyDefaultResponse;
import com.ralsalio.android.common.app.BaseActivity;
import com.ralsalio.android.common.model.Invoice;
import com.ralsalio.android.common.model.Rate;
import com.ralsalio.android.common.model.Rider;
import com.ralsalio.android.common.widget.MaterialButtonLayout;
import com.ralsalio.android.common.widget.RateView;
import com.ralsalio.android.rider.Graph;
import com.ralsalio.android.rider.api.RalsaLioApiClient;
import com.ralsalio.android.rider.api.ralsalio.payments.PayInvoiceRequestBody;
import com.ralsalio.android.rider.model.ActiveRideState;

public class RideSummaryActivity extends BaseActivity {
    /**
     * The state is stored under ArgsActiveRideState, the key onCreate reads back; an intent
     * without this extra leaves activeRideState null and onCreate throws on its first use.
     */
    public static Intent createIntent(final Context context, final ActiveRideState activeRideState) {
        final Intent intent = new Intent(context, RideSummaryActivity.class);
        intent.putExtra(ArgsActiveRideState, activeRideState);
        return intent;
    }

    final static String ArgsActiveRideState = "ArgsActiveRideState";
    ActiveRideState activeRideState;
    float fare, gratuityRate;
    @Bind(R.id.rate_view) RateView mRateView;
    @Bind(R.id.text_view_gratuity) TextView mTextViewGratuity;
    @Bind(R.id.text_view_fare) TextView mTextViewFare;
    @Bind(R.id.text_view_total_fare) TextView mTextViewTotalFare;
    @Bind(R.id.text_view_region_notice) TextView mTextViewRegionNotice;
    @Bind(R.id.favorite_button_layout) MaterialButtonLayout mButtonFavorite;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_summary);

        ButterKnife.bind(this);
        activeRideState = getIntent().getParcelableExtra(ArgsActiveRideState);
        final Invoice invoice = activeRideState.getInvoiceInfo();

        // A missing invoice total or gratuity counts as zero, so the screen shows $0.00 and 0%
        // instead of failing.
        fare = invoice.getTotal() != null ? invoice.getTotal().floatValue() : 0f;
        gratuityRate = invoice.getGratuity() != null ? invoice.getGratuity().floatValue() : 0f;

        // update views
        mRateView.setDriver(activeRideState.getDriverInfo());
        // The base fare is written once here; only the tip and the total change afterwards,
        // through updateFareViews.
        mTextViewFare.setText(String.format("$%.2f", fare));
        updateFareViews();
        mTextViewRegionNotice.setText("You can dial 311 if you have any complaints.");
        updateFavoriteButton();
    }

    private void updateFareViews() {
        // gratuityRate is a fraction, shown rounded to a whole percent, so 0.15 displays as "15%".
        mTextViewGratuity.setText(String.format("%.0f%%", gratuityRate * 100));
        // The total is the fare plus the tip on it, e.g. a fare of 20 at 0.15 gives 20 + 3 =
        // "$23.00".
        mTextViewTotalFare.setText(String.format("$%.2f", fare + (fare * gratuityRate)));
    }

    /**
     * With this empty body the back button does nothing, so the code shown here closes the screen
     * only after a successful save.
     */
    @Override public void onBackPressed() {
    }

    final void updateFavoriteButton() {
        mButtonFavorite.getButton().setText(isFavoriteDriver() ? R.string.button_remove_driver_from_favorites : R.string.button_add_driver_to_favorites);
    }

    /**
     * Scans the cached rider's favorite ids for the current driver's id, so the result reflects
     * the last saved profile; a null array means not a favorite.
     */
    private boolean isFavoriteDriver() {
        final Rider rider = Graph.currentRiderManager().getRider();
        assert rider != null;
        final String[] ids = rider.getFavoriteDriverIds();
        final String driverId = activeRideState.getDriverInfo().getId();
        if (ids != null) {
            for (final String id : ids) {
                if (TextUtils.equals(id, driverId)) {
                    return true;
                }
            }
        }
        return false;
    }

    @OnClick(R.id.favorite_button_layout) void onTapDriverFavorites() {
        showBlockingDialog(R.string.dialog_please_wait);
        final String driverId = activeRideState.getDriverInfo().getId();
        // The current favorite state picks remove or add. onSuccessTask fetches the profile only
        // if that call succeeded; otherwise its fault passes straight to the next continuation.
        final Task<Rider> apiTask = (isFavoriteDriver() ? RalsaLioApiClient.removeDriverFromFavorites(driverId) : RalsaLioApiClient.addDriverToFavorites(driverId))
                .onSuccessTask(new Continuation<DivvyDefaultResponse, Task<Rider>>() {
                    @Override
                    public Task<Rider> then(final Task<DivvyDefaultResponse> task) throws Exception {
                        return RalsaLioApiClient.getProfile();
                    }
                });
        apiTask.continueWithTask(new Continuation<Rider, Task<Void>>() {
            @Override
            public Task<Void> then(final Task<Rider> task) throws Exception {
                // The blocking dialog is hidden on both the error path and the success path.
                hideBlockingDialog();
                if (task.isFaulted()) {
                    // show error dialog
                    new MaterialDialog.Builder(RideSummaryActivity.this)
                            .content(task.getError().getLocalizedMessage())
                            .positiveText(android.R.string.ok)
                            .build()
                            .show();
                } else if (task.isCompleted()){
                    // update the current rider
                    Graph.currentRiderManager().saveRider(task.getResult());
                    // The rider is saved first so that isFavoriteDriver, called inside
                    // updateFavoriteButton, reads the refreshed favorite list.
                    updateFavoriteButton();
                }
                return task.makeVoid();
            }
        });
    }

    @OnClick(R.id.button_decrease) void onDecreaseGratuity() {
        // Each tap lowers the tip by five percentage points, floored at zero, e.g. 0.03 - 0.05
        // becomes 0.
        gratuityRate -= 0.05f;
        if (gratuityRate < 0f) {
            gratuityRate = 0f;
        }
        updateFareViews();
    }

    @OnClick(R.id.button_increase) void onIncreaseGratuity() {
        // Each tap raises the tip by five percentage points, capped at 0.50, e.g. 0.48 + 0.05 =
        // 0.53 becomes 0.50.
        gratuityRate += 0.05f;
        if (gratuityRate > 0.50f) {
            gratuityRate = 0.50f;
        }
        updateFareViews();
    }

    void showRatingMissingDialog() {
        new MaterialDialog.Builder(this)
                .content(R.string.dialog_rating_missing)
                .positiveText(android.R.string.ok)
                .build()
                .show();
    }

    @OnClick(R.id.button_save) void onSaveTap() {
        // A rating is required before any network call is made.
        if (!mRateView.hasRating()) {
            showRatingMissingDialog();
            return;
        }
        final float rating = mRateView.getRating();
        final String comments = mRateView.getComments();
        final Rider rider = Graph.currentRiderManager().getRider();
        assert rider != null;
        final Rate rate = new Rate();
        rate.setRateType("r2d");
        rate.setFrom(rider.getId());
        rate.setTo(activeRideState.getDriverInfo().getId());
        // An empty comment is left unset on the Rate rather than sent as an empty string.
        if (!TextUtils.isEmpty(comments)) {
            rate.setComment(comments);
        }
        rate.setRating(rating);
        rate.setRideId(activeRideState.getRideInfo().getId());

        showBlockingDialog(R.string.dialog_please_wait);
        // Payment runs only after the rating call succeeds and sends whatever gratuityRate is
        // current at this tap. If the rating fails, payment is skipped and that error is shown.
        RalsaLioApiClient.rateDriver(activeRideState.getRideInfo().getId(), rate)
                .onSuccessTask(new Continuation<Object, Task<Invoice>>() {
                    @Override
                    public Task<Invoice> then(Task<Object> task) throws Exception {
                        return RalsaLioApiClient.payInvoice(activeRideState.getInvoiceInfo().getId(),
                                        new PayInvoiceRequestBody(gratuityRate));
                    }
                })
                .continueWithTask(new Continuation<Invoice, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Invoice> task) throws Exception {
                hideBlockingDialog();
                if (task.isFaulted()) {
                    // show error dialog
                    new MaterialDialog.Builder(RideSummaryActivity.this)
                            .content(task.getError().getLocalizedMessage())
                            .positiveText(android.R.string.ok)
                            .build()
                            .show();
                } else if (task.isCompleted()){
                    // This success branch is the only place the screen sets a result and finishes.
                    setResult(RESULT_OK);
                    ActivityCompat.finishAfterTransition(RideSummaryActivity.this);
                }
                return task.makeVoid();
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
