/*
 * Shows one ride passed in through the launching intent: a map with the route from pickup to
 * destination, the ride tier, the driver's photo, name and rating, and the fare. While the ride
 * has not ended, the screen offers cancellation. After confirmation this calls the API and returns
 * the ride to the caller with result code DETAILS_CANCELED. Unfinished shared rides also fetch a
 * quote to show a price range. Ended rides show the fare with any gratuity, plus a menu item that
 * adds or removes the driver from the rider's favorites and then reloads the stored rider profile.
 * The collapsing app bar's state switches the toolbar arrow, the title and the tint of the
 * favorite star.
 */
package com.ralsalio.android.rider.ride;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.ralsalio.android.common.R;
import com.ralsalio.android.common.api.DivvyDefaultResponse;
import com.ralsalio.android.common.app.PlayServicesActivity;
import com.ralsalio.android.common.helper.CircularImageViewGlideTarget;
import com.ralsalio.android.common.helper.DirectionsMapHelper;
import com.ralsalio.android.common.helper.ResUtils;
import com.ralsalio.android.common.model.Driver;
import com.ralsalio.android.common.model.Invoice;
import com.ralsalio.android.common.model.Ride;
import com.ralsalio.android.common.model.Rider;
import com.ralsalio.android.common.widget.ControllableAppBarLayout;
import com.ralsalio.android.common.widget.RideHighlightView;
import com.ralsalio.android.rider.Graph;
import com.ralsalio.android.rider.api.RalsaLioApiClient;
import com.ralsalio.android.rider.api.ralsalio.booking.QuoteRideBody;
import com.ralsalio.android.rider.api.ralsalio.booking.QuoteRideResponse;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * Receives app bar state changes only between onStart and onStop, and uses them to restyle the
 * toolbar and the favorite item.
 */
public class RideDetailsActivity extends PlayServicesActivity implements
        ControllableAppBarLayout.OnStateChangeListener {

    /**
     * Extra key used both for the incoming ride in newIntent and for the ride handed back in the
     * cancellation result.
     */
    static final String ARGS_RIDE = "ArgsRide";
    /**
     * Result code passed to setResult once the ride is canceled, so the calling activity can tell
     * a cancellation from an ordinary back press.
     */
    static final int DETAILS_CANCELED = 100;

    /**
     * These view fields are filled by ButterKnife.bind in onCreate and cleared by the binder's
     * unbind, so they are null before bind runs.
     */
    @Bind(R.id.appBarLayout)
    ControllableAppBarLayout mAppBarLayout;
    @Bind(R.id.collapsingToolbarLayout)
    CollapsingToolbarLayout mCollapsingToolbarLayout;
    @Bind(R.id.rideHighlight)
    RideHighlightView mRideHighlightView;
    @Bind(R.id.mapContainer)
    FrameLayout mViewGroupMapContainer;
    @Bind(R.id.options)
    FrameLayout mViewGroupOptions;
    @Bind(R.id.profilePic)
    ImageView mImageViewProfilePhoto;
    @Bind(R.id.rideTier)
    TextView mTextViewRideTier;
    @Bind(R.id.driverName)
    TextView mTextViewDriverName;
    @Bind(R.id.driverRating)
    TextView mTextViewDriverRating;

    /**
     * Read from the ARGS_RIDE extra in onCreate; the views, the map route, the price and the menu
     * are all derived from it.
     */
    Ride ride;
    Toolbar toolbar;
    /**
     * First item of the options menu, assigned in onPrepareOptionsMenu. It stays null when the
     * menu is empty, which is why onStateChanged checks it before use.
     */
    MenuItem favoriteMenuItem;
    /**
     * Remembers whether the app bar was last expanded or idle, so redrawing the star after a
     * favorite toggle uses the same tint onStateChanged chose.
     */
    boolean appBarExpanded;

    /**
     * The ride travels as an intent extra and is read back with getParcelableExtra in onCreate.
     */
    public static Intent newIntent(Context context, Ride ride) {
        Intent intent = new Intent(context, RideDetailsActivity.class);
        intent.putExtra(ARGS_RIDE, ride);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before ButterKnife.bind looks up views in it, and before initMap
        // finds the map fragment declared in it.
        setContentView(R.layout.activity_ride_details);

        this.toolbar = getToolbar();
        setSupportActionBar(toolbar);
        ButterKnife.bind(this);

        // Loads the ride from the launching intent; initMap and populateViews below dereference it
        // without further checks.
        if (ride == null) {
            ride = getIntent().getParcelableExtra(ARGS_RIDE);
            assert ride != null;
        }

        initMap();
        populateViews();
    }

    /**
     * Finds the layout's map fragment and, once the map is ready, draws the route from pickup to
     * destination in the theme's accent colour, padded by default_padding and without zoom
     * controls.
     */
    private void initMap() {
        // Make sure that we have all the information needed
        assert ride.getDestination() != null;
        assert ride.getPickupLocation() != null;

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(new OnMapReadyCallback() {
                              @Override
                              public void onMapReady(GoogleMap googleMap) {
                                  new DirectionsMapHelper.Builder(googleMap)
                                          .setOrigin(ride.getPickupLocation().getLatLng())
                                          .setDestination(ride.getDestination().getLatLng())
                                          .setLineColor(ResUtils.resolveThemeAttribute(RideDetailsActivity.this,
                                                  android.support.design.R.attr.colorAccent))
                                          .setPadding(getResources().getDimensionPixelSize(R.dimen.default_padding))
                                          .setZoomControls(false)
                                          .build().showDirections()
                                          .onSuccessTask(new Continuation<String, Task<Void>>() {
                                              @Override
                                              public Task<Void> then(Task<String> task) {
                                                  // Clears the container's foreground only after the
                                                  // route has been shown successfully; if
                                                  // showDirections fails, this step is skipped and the
                                                  // foreground stays.
                                                  mViewGroupMapContainer.setForeground(null);
                                                  return task.makeVoid();
                                              }
                                          }, Task.UI_THREAD_EXECUTOR);
                              }
                          }
                );
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener is registered here and removed in onStop, so toolbar and menu restyling
        // only happens while the activity is started.
        mAppBarLayout.setOnStateChangeListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mAppBarLayout.setOnStateChangeListener(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home behaves like back, the favorite item starts the toggle request, and any other id is
        // left to the superclass, whose answer is returned.
        boolean retVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_toggle_favorite:
                toggleFavoriteDriver();
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }

        return retVal;
    }

    // Actions

    @OnClick(R.id.cancel)
    void onCancelReservation() {
        // Asks for confirmation first; only the positive button calls cancelRide, and dismissing
        // leaves the ride untouched.
        new MaterialDialog.Builder(this)
                .title(R.string.title_warning)
                .content(R.string.message_cancel_ride)
                .positiveText(R.string.button_cancel_ride)
                .negativeText(R.string.button_dismiss)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        cancelRide();
                    }
                }).build().show();
    }

    @Override
    protected GoogleApiClient createApiClient() {
        // Builds a Play services client with the location API, with this activity as both the
        // connection listener and the connection-failure listener.
        return new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onStateChanged(ControllableAppBarLayout.State state) {
        // COLLAPSED shows the light back arrow, the ride-tier title and an untinted star. IDLE and
        // EXPANDED share the dark arrow, an empty title and the tinted star.
        switch (state) {
            case COLLAPSED:
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back_light_24dp);
                mCollapsingToolbarLayout.setTitle(buildTitle());
                appBarExpanded = false;
                if (favoriteMenuItem != null) updateFavoriteMenuItem(false);
                break;
            case IDLE:
            case EXPANDED:
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
                mCollapsingToolbarLayout.setTitle("");
                appBarExpanded = true;
                if (favoriteMenuItem != null) updateFavoriteMenuItem(true);
                break;
        }
    }

    @NonNull
    private String buildTitle() {
        // Formats title_ride_details with the tier name; it is shown only while the app bar is
        // collapsed.
        return getString(R.string.title_ride_details, ride.getRideTier().getName());
    }

    /**
     * Fills the header and price views from ride; it is called once from onCreate, after the map
     * request has been started.
     */
    private void populateViews() {
        mTextViewRideTier.setText(ride.getRideTier().getName());
        // mutate gives this background its own drawable state, so the tier colour filter does not
        // recolour other views that load the same drawable resource.
        mTextViewRideTier.getBackground().mutate()
                .setColorFilter(ride.getRideTier().getColor(),
                        PorterDuff.Mode.SRC_IN);

        mTextViewDriverName.getBackground().mutate()
                .setColorFilter(ResUtils.resolveThemeAttribute(this,
                        R.attr.colorPrimary), PorterDuff.Mode.SRC_IN);
        mTextViewDriverRating.getBackground().mutate()
                .setColorFilter(ResUtils.resolveThemeAttribute(this,
                        R.attr.colorPrimary), PorterDuff.Mode.SRC_IN);

        // A ride may have no driver yet. In that case the default avatar, a placeholder name and a
        // hidden rating are used.
        final Driver driver = ride.getDriver();
        final String photoUrl = driver != null ? driver.getProfilePic() : null;
        // The photo is loaded at a square size equal to default_padding and centre-cropped before
        // the circular target draws it; an empty or missing URL falls back to the bundled avatar.
        final int circleSize = getResources().getDimensionPixelSize(R.dimen.default_padding);
        (!TextUtils.isEmpty(photoUrl) ?
                Glide.with(this).load(photoUrl)
                : Glide.with(this).load(R.drawable.default_avatar_circle_white_36dp))
                .asBitmap().override(circleSize, circleSize).centerCrop()
                .into(new CircularImageViewGlideTarget(mImageViewProfilePhoto));
        if (driver != null) {
            mTextViewDriverName.setText(driver.getFullName().getFormatted());
            mTextViewDriverRating.setText(driver.getRatingScore());
        } else {
            mTextViewDriverName.setText(R.string.placeholder_driver_name);
            mTextViewDriverRating.setVisibility(View.GONE);
        }

        mRideHighlightView.setRide(ride);
        mRideHighlightView.setAdditionalInfoEnabled(false);
        // Paired rides label the price as a shared fare.
        String priceTitle = ride.isPaired() ?
                getString(R.string.label_shared_fare) : getString(R.string.label_fare);
        mRideHighlightView.setPricesTitle(priceTitle);
        Invoice invoice = ride.getInvoice();
        // A missing invoice total counts as 0.
        final float ridePrice = invoice.getTotal() != null ? invoice.getTotal() : 0f;
        if (ride.isEnded()) {
            // The gratuity is treated as a fraction of the total. With a total of 20 and a
            // gratuity of 0.15, the shown price is 20 + 20 × 0.15 = 23 and the label receives
            // "15".
            final float tip = invoice.getGratuity() != null ? invoice.getGratuity() : 0f;
            if (tip > 0) {
                mRideHighlightView.setPriceDetails(ridePrice + (ridePrice * tip),
                        getString(R.string.label_including_gratuity, String.format("%.0f", tip * 100)),
                        null, 0, null);
            } else {
                // A gratuity of 0 or less shows the plain total with the no-gratuity label.
                mRideHighlightView.setPriceDetails(ridePrice, getString(R.string.label_fare_without_gratuity),
                        null, 0, null);
            }
        } else {
            // Unfinished shared rides get their price range later from the quote request; other
            // unfinished rides show the invoice total with 0 as the second bound.
            if ("shared".equals(ride.getRideType())) {
                requestQuote();
            } else {
                mRideHighlightView.setPriceRange(ridePrice, 0);
            }
        }

        // Cancellation options are shown only while the ride has not ended.
        mViewGroupOptions.setVisibility(ride.isEnded() ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows a blocking dialog while the cancel request runs. Then, on the UI thread, it either
     * shows the error or hands the ride back with DETAILS_CANCELED and finishes after any
     * transition.
     */
    final void cancelRide() {
        showBlockingDialog(R.string.dialog_canceling);
        RalsaLioApiClient.cancelRide(ride.getId())
                .continueWith(new Continuation<Object, Object>() {
                    @Override
                    public Object then(Task<Object> task) {
                        hideBlockingDialog();

                        // A faulted Bolts task also reports itself completed, so the fault must be
                        // checked first or errors would be treated as a successful cancellation.
                        if (task.isFaulted()) {
                            new MaterialDialog.Builder(RideDetailsActivity.this)
                                    .content(task.getError().getLocalizedMessage())
                                    .positiveText(android.R.string.ok)
                                    .build().show();
                        } else if (task.isCompleted()) {
                            Intent intent = new Intent();
                            intent.putExtra(ARGS_RIDE, ride);
                            setResult(DETAILS_CANCELED, intent);

                            ActivityCompat.finishAfterTransition(RideDetailsActivity.this);
                        }
                        return task.makeVoid();
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    private void requestQuote() {
        // Builds the quote from the ride's pickup, destination, type, tier code and rider count.
        // The result is handled on the UI thread: a success sets the price range from the
        // shared-not-found price to the shared price, and a fault shows its message.
        final QuoteRideBody quoteRideBody = new QuoteRideBody(ride.getPickupLocation(),
                ride.getDestination(),
                ride.getRideType(),
                ride.getRideTier().getCode(),
                ride.getNumberOfRiders()
        );

        RalsaLioApiClient.quoteRide(quoteRideBody)
                .continueWithTask(new Continuation<QuoteRideResponse, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<QuoteRideResponse> task) {
                        if (!task.isFaulted()) {
                            if (task.isCompleted()) {
                                QuoteRideResponse.QuoteData quoteData = task.getResult().getData();
                                if ("shared".equals(ride.getRideType())) {
                                    mRideHighlightView.setPriceRange(quoteData.getSharedNotFoundPrice(),
                                            quoteData.getSharedPrice());
                                }
                            }
                        } else {
                            new MaterialDialog.Builder(RideDetailsActivity.this)
                                    .content(task.getError().getLocalizedMessage())
                                    .positiveText(android.R.string.ok)
                                    .build().show();
                        }
                        return task.makeVoid();
                    }

                }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean retVal = true;
        if (ride.isEnded()) { // Add the menu only if is an ended ride
            getMenuInflater().inflate(R.menu.menu_ride_details, menu);
        } else {
            retVal = super.onCreateOptionsMenu(menu);
        }
        return retVal;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean retVal = true;
        // Takes the first menu item as the favorite toggle and draws it tinted, as for an expanded
        // app bar; an empty menu, which is the case for rides not yet ended, defers to the
        // superclass.
        if (menu.size() > 0) { // Make sure to enable the toggle-favorite item if present and available
            favoriteMenuItem = menu.getItem(0);
            if (favoriteMenuItem != null) {
                updateFavoriteMenuItem(true);
            } else {
                retVal = super.onPrepareOptionsMenu(menu);
            }
        } else {
            retVal = super.onPrepareOptionsMenu(menu);
        }
        return retVal;
    }

    private boolean isFavoriteDriver() {
        // Scans the stored rider's favorite driver ids for this ride's driver. A null list means
        // no favorites, and TextUtils.equals also accepts null ids on either side.
        final Rider rider = Graph.currentRiderManager().getRider();
        assert rider != null;

        final String[] favoriteDriverIds = rider.getFavoriteDriverIds();
        final String driverId = ride.getDriver().getId();

        if (favoriteDriverIds != null) {
            for (String id : favoriteDriverIds) {
                if (TextUtils.equals(id, driverId)) {
                    return true;
                }
            }
        }

        return false;
    }

    private void updateFavoriteMenuItem(boolean colored) {
        // Sets the title and star from the current favorite state. When colored, the star is
        // mutated before its SRC_ATOP tint so other users of the same drawable keep their colour.
        final boolean favoriteDriver = isFavoriteDriver();
        favoriteMenuItem.setTitle(favoriteDriver ? R.string.action_remove_favorite :
                R.string.action_add_favorite);
        Drawable favoriteIcon = getResources().getDrawable(favoriteDriver ? R.drawable.ic_star_white_24dp
                : R.drawable.ic_star_border_white_24dp);
        if (colored && favoriteIcon != null) {
            favoriteIcon.mutate();
            favoriteIcon.setColorFilter(ContextCompat.getColor(this, R.color.divvyBlue),
                    PorterDuff.Mode.SRC_ATOP);
        }
        favoriteMenuItem.setIcon(favoriteIcon);
    }

    private void toggleFavoriteDriver() {
        // Chains the add or remove call with a profile reload, so the saved rider's favorite ids
        // reflect the change before the menu is redrawn.
        showBlockingDialog(R.string.dialog_please_wait);
        final boolean isFavorite = isFavoriteDriver();
        final String driverId = ride.getDriver().getId();
        final String driverName = ride.getDriver().getFullName().getFormatted();
        final Task<DivvyDefaultResponse> request = isFavorite ?
                RalsaLioApiClient.removeDriverFromFavorites(driverId) :
                RalsaLioApiClient.addDriverToFavorites(driverId);
        // The message is chosen from the state before the request, so it describes the change
        // being made.
        final String message = isFavorite ?
                getString(R.string.message_driver_removed_from_favorites, driverName)
                :
                getString(R.string.message_driver_added_to_favorites, driverName);
        // onSuccessTask skips the profile reload when the add or remove call fails and passes its
        // error on to the next step, which shows it.
        request.onSuccessTask(new Continuation<DivvyDefaultResponse, Task<Rider>>() {
            @Override
            public Task<Rider> then(Task<DivvyDefaultResponse> task) {
                return RalsaLioApiClient.getProfile();
            }
        }).continueWithTask(new Continuation<Rider, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Rider> task) {
                hideBlockingDialog();

                if (task.isFaulted()) {
                    new MaterialDialog.Builder(RideDetailsActivity.this)
                            .content(task.getError().getLocalizedMessage())
                            .positiveText(android.R.string.ok)
                            .build().show();
                } else if (task.isCompleted()) {
                    // The fresh rider must be saved before updateFavoriteMenuItem, which reads the
                    // favorite ids back through isFavoriteDriver.
                    Graph.currentRiderManager().saveRider(task.getResult());
                    updateFavoriteMenuItem(appBarExpanded);
                    Toast.makeText(RideDetailsActivity.this, message, Toast.LENGTH_LONG).show();
                }
                return task.makeVoid();
            }
        });
    }

}
