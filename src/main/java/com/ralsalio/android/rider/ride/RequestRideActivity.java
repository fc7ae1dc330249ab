/*
 * Runs a two-page ride request over a ride passed in by the caller. The map at the top draws the
 * route from pickup to destination, the first page collects riders, ride type and time, and the
 * second page shows a quote and books the ride. The step fragments read and change the shared ride
 * field and report back through onStepAction with a step code. currentStep mirrors the pager page
 * and decides both the subtitle and what back does. A successful booking returns RESULT_OK with
 * the booked ride and finishes the activity.
 */
package com.ralsalio.android.rider.ride;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralsalio.android.common.R;
import com.ralsalio.android.common.api.DivvyException;
import com.ralsalio.android.common.app.BaseActivity;
import com.ralsalio.android.common.helper.DirectionsMapHelper;
import com.ralsalio.android.common.helper.ResUtils;
import com.ralsalio.android.common.model.Ride;
import com.ralsalio.android.common.widget.ControllableAppBarLayout;
import com.ralsalio.android.common.widget.StaticViewPager;
import com.ralsalio.android.rider.api.RalsaLioApiClient;
import com.ralsalio.android.rider.api.ralsalio.booking.BookRideBody;
import com.ralsalio.android.rider.api.ralsalio.booking.BookRideResponse;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import icepick.State;

import android.support.v4.app.ActivityCompat;

public class RequestRideActivity extends BaseActivity {
    /**
     * Equal to Activity.RESULT_OK, so a caller that checks for RESULT_OK also sees a confirmed
     * request.
     */
    public static final int RESULT_RIDE_REQUEST_CONFIRMED = Activity.RESULT_OK;
    /**
     * ARGS_RIDE carries the input ride in through the start intent, and RESULT_RIDE carries the
     * booked ride back in the result intent.
     */
    private static final String ARGS_RIDE = "ArgsRide";
    private static final String RESULT_RIDE = "ResultRide";
    @Bind(R.id.appBarLayout) ControllableAppBarLayout mAppBarLayout;
    @Bind(R.id.collapsingToolbarLayout) CollapsingToolbarLayout mCollapsingToolbarLayout;
    @Bind(R.id.viewGroupMapContainer) FrameLayout mViewGroupMapContainer;
    @Bind(R.id.textViewSubtitle) TextView mTextViewSubtitle;
    @Bind(R.id.viewPager) StaticViewPager mViewPager;
    /**
     * Shared with the step fragments through RequestRideStepFragment.getRide(). After a successful
     * booking it is replaced by the ride from the response. Kept in the saved state, so a screen
     * restored after its process was reclaimed keeps the rider's edits.
     */
    @State Ride ride;
    /**
     * Page index, 0 for additional info and 1 for confirmation; the page listener and the goTo
     * methods keep it in step with the pager, and its value selects the subtitle and the back
     * behaviour.
     */
    int currentStep = 0;
    /**
     * Follows swipes and programmatic page changes; it is registered only between onStart and
     * onStop.
     */
    StaticViewPager.OnPageChangeListenerAdapter pageChangeListener = new StaticViewPager.OnPageChangeListenerAdapter() {
        @Override
        public void onPageSelected(int position) {
            currentStep = position;
            updateSubtitle();
        }
    };

    /**
     * onCreate reads the ride back with getParcelableExtra under the same key, and it needs it
     * unless the instance is being restored.
     */
    public static Intent createIntent(Context context, Ride ride) {
        Intent intent = new Intent(context, RequestRideActivity.class);
        intent.putExtra(ARGS_RIDE, ride);
        return intent;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_ride);
        // Must come after setContentView, since the views are looked up in the layout inflated
        // there.
        ButterKnife.bind(this);
        setSupportActionBar(getToolbar());


        // A restored instance has the ride from its saved state; on a new instance ride is null,
        // so it comes from the intent. A missing extra makes the next line throw.
        if (ride == null) {
            ride = getIntent().getParcelableExtra(ARGS_RIDE);
            // Makes sure the first step has an AdditionalInfo object to fill when the incoming
            // ride has none.
            if (ride.getAdditionalInfo() == null) {
                ride.setAdditionalInfo(new Ride.AdditionalInfo());
            }
        }

        assert ride != null;

        // Each of the following calls reads ride, so it has to be set by the block above first.
        initMap();
        setupAppBarListener();

        setupViewPager();

        updateTitle();
        updateSubtitle();
    }

    private void initMap() {
        assert ride.getDestination() != null;
        assert ride.getPickupLocation() != null;

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map loads asynchronously and the callback runs later on the main thread, so the
        // route appears after the rest of the screen.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override public void onMapReady(GoogleMap googleMap) {
                DirectionsMapHelper.Builder mapHelper = new DirectionsMapHelper.Builder(googleMap)
                        .setOrigin(ride.getPickupLocation().getLatLng())
                        .setDestination(ride.getDestination().getLatLng())
                        .setLineColor(ResUtils.resolveThemeAttribute(RequestRideActivity.this,
                                android.support.design.R.attr.colorAccent))
                        .setPadding(getResources().getDimensionPixelOffset(
                                android.support.design.R.dimen.abc_action_bar_default_height_material))
                        .setZoomControls(false);

                // onSuccessTask runs only when showDirections succeeds; it stores the returned
                // path string on the ride and clears the container foreground on the UI thread. On
                // failure the foreground stays and the ride has no calculated path.
                mapHelper.build().showDirections().onSuccessTask(new Continuation<String, Task<Void>>() {
                    @Override public Task<Void> then(Task<String> task) {
                        ride.setCalculatedPath(task.getResult());
                        mViewGroupMapContainer.setForeground(null);
                        return task.makeVoid();
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
        });
    }

    protected void setupAppBarListener() {
        // A collapsed bar shows the close icon and an expanded bar shows the back arrow; any other
        // state leaves the current icon.
        mAppBarLayout.setOnStateChangeListener(new ControllableAppBarLayout.OnStateChangeListener() {
            @Override public void onStateChanged(ControllableAppBarLayout.State newState) {
                switch (newState) {
                    case COLLAPSED:
                        showCloseNavigationIcon();
                        break;
                    case EXPANDED:
                        showBackNavigationIcon();
                        break;
                }
            }
        });
    }

    private void setupViewPager() {
        mViewPager.setEnableNestedScrollViewWorkaround(true);
        mViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.margin_large));

        // The array order fixes the step numbering: index 0 is the additional info page and index
        // 1 the confirmation page, matching currentStep and the subtitle switch.
        Class[] fragments = {RideAdditionalInfoFragment.class, RideConfirmationFragment.class};
        mViewPager.setPages(getSupportFragmentManager(), fragments);
    }

    protected void showCloseNavigationIcon() {
        getToolbar().setNavigationIcon(R.drawable.ic_close_24dp);
    }

    protected void showBackNavigationIcon() {
        getToolbar().setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
    }

    @Override protected void onStart() {
        super.onStart();
        // Paired with the removal in onStop, so page changes are only tracked while the activity
        // is visible.
        mViewPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override protected void onStop() {
        super.onStop();
        mViewPager.removeOnPageChangeListener(pageChangeListener);
    }

    @Override public void onBackPressed() {
        // Back on the confirmation page returns to page 0 instead of leaving; only on page 0 does
        // it fall through to the normal back behaviour.
        switch (currentStep) {
            case 0:
                super.onBackPressed();
                break;
            case 1:
                goToFirstStep();
                break;
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // The home button goes through onBackPressed, so it follows the same step rules as the
            // back key.
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    protected void updateTitle() {
        // Puts the tier name into the title_request_type format string and shows the result as the
        // collapsing toolbar title.
        String format = getString(R.string.title_request_type, ride.getRideTier().getName());
        mCollapsingToolbarLayout.setTitle(format);
    }

    final void updateSubtitle() {
        switch (currentStep) {
            case 0:
                mTextViewSubtitle.setText(R.string.title_additional_info);
                break;
            case 1:
                mTextViewSubtitle.setText(R.string.title_confirmation);
                break;
        }
    }

    /**
     * currentStep and the subtitle are set directly rather than left to the listener, so they stay
     * right even while the listener is detached; if setCurrentItem also fires onPageSelected, it
     * writes the same values.
     */
    void goToFirstStep() {
        mViewPager.setCurrentItem(0, true);
        currentStep = 0;
        updateSubtitle();
    }

    void goToConfirmationStep() {
        mViewPager.setCurrentItem(1, true);
        currentStep = 1;
        updateSubtitle();
    }

    /**
     * Step code 0 lands here and only switches to the confirmation page.
     */
    void advanceToConfirmationStep() {
        goToConfirmationStep();
    }

    void submitRide() {
        // equals is called on the literal, so a null booking type is handled: "immediate" picks
        // the immediate-request message, and anything else, null included, picks the reservation
        // message.
        int messageResId =
                "immediate".equals(ride.getBookingType()) ? R.string.msg_attempting_immediate_request
                        : R.string.msg_attempting_reservation;

        // The dialog stays up for the whole request; the continuation hides it first, whatever the
        // outcome.
        showBlockingDialog(messageResId);

        RalsaLioApiClient
                .bookRide(new BookRideBody(ride))
                .continueWith(new Continuation<BookRideResponse, Object>() {
                    @Override public Object then(Task<BookRideResponse> task) {
                        hideBlockingDialog();
                        // On failure the exception's localized message is shown in a dialog, and
                        // the activity stays open with the ride unchanged.
                        if (task.isFaulted()) {
                            Exception e = task.getError();
                            String errorMessage = e.getLocalizedMessage();
                            if (e instanceof DivvyException) {
                                switch (((DivvyException) e).getCode()) {
                                    default:
                                        break;
                                }
                            }

                            new MaterialDialog.Builder(RequestRideActivity.this)
                                    .title(R.string.title_oops)
                                    .content(errorMessage)
                                    .positiveText(android.R.string.ok)
                                    .build()
                                    .show();
                        } else {
                            // On success the ride is replaced by the server's ride info, returned
                            // under RESULT_RIDE with RESULT_RIDE_REQUEST_CONFIRMED, and the
                            // activity finishes with its exit transition.
                            ride = task.getResult().getRideInfo();
                            Intent intent = new Intent();
                            intent.putExtra(RESULT_RIDE, ride);
                            setResult(RESULT_RIDE_REQUEST_CONFIRMED, intent);
                            ActivityCompat.finishAfterTransition(RequestRideActivity.this);
                        }
                        return task.makeVoid();
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * The argument names the step whose action was taken, not the page to show: 0 means additional
     * info is done and moves to confirmation, and 1 means confirm was tapped and submits the
     * booking.
     */
    protected void onStepAction(int step) {
        switch (step) {
            case 0:
                advanceToConfirmationStep();
                break;
            case 1:
                submitRide();
                break;
        }
    }
}
