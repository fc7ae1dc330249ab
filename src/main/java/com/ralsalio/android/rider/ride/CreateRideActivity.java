/*
 * Runs the rider's main map screen in one of three modes held in mode. In home mode a center pin
 * picks pickup and destination by reverse geocoding. Confirmation mode offers the booking types,
 * and search mode animates while a requested ride waits. The ride being built is currentRide; it
 * is saved under CURRENT_RIDE while a request is outstanding, and its state number picks the mode
 * when the map becomes ready. An active-ride state from the server or a broadcast either updates
 * this screen in place or relaunches it as a new task carrying that state. Listeners and receivers
 * are attached in onStart and detached in onStop, and child screens report back through
 * onActivityResult keyed by the RC_ codes.
 */
package com.ralsalio.android.rider.ride;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

import bolts.Continuation;
import bolts.Task;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralsalio.android.common.AbsDivvyMapActivity;
import com.ralsalio.android.common.GeoServices;
import com.ralsalio.android.common.R;
import com.ralsalio.android.common.animation.AnimUtils;
import com.ralsalio.android.common.api.DivvyDefaultResponse;
import com.ralsalio.android.common.helper.PinIconGenerator;
import com.ralsalio.android.common.model.Region;
import com.ralsalio.android.common.model.Ride;
import com.ralsalio.android.common.model.RideTier;
import com.ralsalio.android.common.model.Rider;
import com.ralsalio.android.common.widget.BlastView;
import com.ralsalio.android.common.widget.DrawerHeaderView;
import com.ralsalio.android.common.widget.LocationWidget;
import com.ralsalio.android.common.widget.MaterialButtonLayout;
import com.ralsalio.android.common.widget.SlideButton;
import com.ralsalio.android.rider.Graph;
import com.ralsalio.android.rider.api.RalsaLioApiClient;
import com.ralsalio.android.rider.api.ralsalio.NearbyDriverPosition;
import com.ralsalio.android.rider.auth.DispatcherActivity;
import com.ralsalio.android.rider.gcm.RiderGcmRegistrationService;
import com.ralsalio.android.rider.model.ActiveRideState;
import com.ralsalio.android.rider.model.Card;
import com.ralsalio.android.rider.payment.AddPaymentActivity;
import com.ralsalio.android.rider.payment.PaymentsActivity;
import com.ralsalio.android.rider.profile.DivvyPointsActivity;
import com.ralsalio.android.rider.profile.HistoryActivity;
import com.ralsalio.android.rider.profile.ProfileActivity;
import com.ralsalio.android.rider.profile.PromotionsActivity;
import com.ralsalio.android.rider.profile.ReferralActivity;
import com.ralsalio.android.rider.region.NearbyDriversListener;
import com.ralsalio.android.rider.region.RegionListener;
import com.ralsalio.android.rider.region.RegionManager;
import com.ralsalio.android.rider.ride.widget.ActiveRideView;
import com.ralsalio.android.rider.ride.widget.DefaultCardWidget;
import com.ralsalio.android.rider.ride.widget.PinWidget;
import com.ralsalio.android.rider.ride.widget.RideTierSelectorWidget;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.concurrent.TimeUnit;

/**
 * Geocode results, nearby-driver lists, region changes, tier selection and fused location fixes
 * all call back into this activity, and each callback reads or updates the shared fields declared
 * near the end of the class.
 */
public class CreateRideActivity extends AbsDivvyMapActivity
        implements GeoServices.GeocodeListener, NearbyDriversListener, RegionListener,
        RideTierSelectorWidget.OnRideTierChanged, LocationListener {
    @SuppressWarnings("hiding")
    private static final String TAG = CreateRideActivity.class.getSimpleName();

    @NonNull
    public static Intent createIntent(Context context, boolean newTask, LatLng mapCenter,
                                      ActiveRideState activeRideState, Card defaultCard) {
        Intent intent = new Intent(context, CreateRideActivity.class);
        if (newTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.putExtra(ArgsMapCenter, mapCenter);
        intent.putExtra(ArgsActiveRideState, activeRideState);
        intent.putExtra(ArgsDefaultCard, defaultCard);
        return intent;
    }

    @Override
    protected View createContentView(LayoutInflater layoutInflater, ViewGroup coordinatorLayout) {
        return layoutInflater.inflate(R.layout.activity_create_ride, coordinatorLayout, true);
    }

    @Override
    protected void setupContent() {
        // Fills the navigation drawer header with the signed-in rider's formatted name and photo,
        // then inflates the drawer menu whose items are handled in onNavigationItemSelected.
        Rider rider = Graph.currentRiderManager().getRider();

        drawerHeader = new DrawerHeaderView(CreateRideActivity.this);
        assert rider != null;
        drawerHeader.setUserName(rider.getFullName().getFormatted());
        drawerHeader.setProfilePhoto(rider.getProfilePic());
        navigationView.addHeaderView(drawerHeader);
        navigationView.inflateMenu(R.menu.menu_drawer);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come before initViews, which calls mDefaultCardView, and before
        // showActiveRideLayout, which uses mActiveRideView.
        ButterKnife.bind(this);

        // loadState runs before initViews, so rideTierSelector is still null and a freshly reset
        // ride gets no tier here. It also supplies the activeRideState checked just below.
        loadState();
        regionManager = Graph.currentRegionManager();
        pinIconGenerator = new PinIconGenerator(this);
        defaultCard = getIntent().getParcelableExtra(ArgsDefaultCard);

        initViews();
        if (activeRideState != null) {
            showActiveRideLayout();
        }

        // The GCM registration service is started on every create of this screen.
        startService(RiderGcmRegistrationService.newIntent(this));
    }

    /**
     * Builds the two location widgets, the tier selector and the booking-type row without
     * attaching them; enterHomeMode, enterRideConfirmation and enterRideSearch add them to and
     * remove them from the overlay bars.
     */
    private void initViews() {
        // initialize widgets
        yourLocationWidget = (LocationWidget) LayoutInflater
                .from(this).inflate(R.layout.view_your_location_widget, topOverlayBar, false);
        // btn center on current location OnClick listener
        yourLocationWidget.setIconEndOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                centerOnCurrentLocation();
            }
        });
        // set OnClick listener to location title/button
        View.OnClickListener yourLocationListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPickupClick();
            }
        };
        yourLocationWidget.setIconStartOnClickListener(yourLocationListener);
        yourLocationWidget.setContentOnClickListener(yourLocationListener);
        yourLocationWidget.setAddress(R.string.label_your_location);

        destinationWidget = (LocationWidget) LayoutInflater
                .from(this).inflate(R.layout.view_destination_widget, topOverlayBar, false);
        // destination button OnClick listener
        View.OnClickListener destinationListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDestinationClick();
            }
        };
        destinationWidget.setIconStartOnClickListener(destinationListener);
        destinationWidget.setContentOnClickListener(destinationListener);
        destinationWidget.setAddress(R.string.label_destination);

        // create RideTierSelector view
        rideTierSelector = new RideTierSelectorWidget(this);
        AppBarLayout.LayoutParams rideTierLayoutParams =
                new AppBarLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rideTierSelector.setLayoutParams(rideTierLayoutParams);

        // booking type OnClickListeners
        bookingTypeLayout = (LinearLayout) LayoutInflater
                .from(this).inflate(R.layout.view_booking_type_selector, bottomOverlayBar, false);
        // The booking-type row is wired by child index, so the layout must keep the immediate
        // option first and the scheduled option second.
        bookingTypeLayout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestImmediateRide();
            }
        });
        bookingTypeLayout.getChildAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestScheduledRide();
            }
        });

        // defaultCard may be null here when the launching intent carried no card.
        mDefaultCardView.setCard(defaultCard);
    }

    /**
     * Completing the slide on the active ride view cancels the ride through cancelRideRequest. A
     * your-location widget is attached to the top bar directly, because onMapReady calls
     * showRideState rather than a home-mode method when an active ride is shown.
     */
    private void showActiveRideLayout() {
        mActiveRideView.setOnSlideListener(new SlideButton.OnSlideListener() {
            @Override
            public void onSlideComplete() {
                cancelRideRequest();
            }
        });

        yourLocationWidget = (LocationWidget) LayoutInflater
                .from(this).inflate(R.layout.view_your_location_widget, topOverlayBar, false);
        topOverlayBar.addView(yourLocationWidget);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The tier listener is set only while the activity is started and is cleared again in
        // onStop.
        if (rideTierSelector != null) {
            rideTierSelector.setOnRideTierChangedListener(this);
        }

        if (activeRideState != null) {
            Ride ride = activeRideState.getRideInfo();
            // Ride states 1 to 3 start polling the driver's position for this ride's id, and each
            // position is drawn through showRouteMarkers.
            switch (ride.getState()) {
                case 1:
                case 2:
                case 3:
                    startDriverTracking(ride);
                    break;
            }
        }

        // The region listener is registered before the current region is read, so a change
        // arriving afterwards still reaches onRegionChanged.
        regionManager.addRegionListener(this);
        currentRegion = regionManager.getRegion();

        // register Broadcast receivers
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(this);
        instance.registerReceiver(rideCancelledReceiver,
                new IntentFilter(getString(R.string.action_broadcast_rideCancelled)));
        instance.registerReceiver(activeRideStateReceiver,
                new IntentFilter(getString(R.string.action_broadcast_activeRideState)));

        Ride currentRide = Graph.currentLocalStorage().get(CURRENT_RIDE, Ride.class);
        // The stored ride is gone but this instance still holds a ride in state 0. The request was
        // cleared while the screen was stopped, so the in-memory request is dropped and home mode
        // restored.
        if (currentRide == null && this.currentRide != null
            && this.currentRide.getState() == 0) {
            resetRide();
        }

        // onSuccess skips the continuation when the call fails, so a failed state query leaves the
        // screen as it is. The continuation runs on the UI thread because it touches views and
        // starts activities.
        RalsaLioApiClient.getCurrentState().onSuccess(new Continuation<ActiveRideState, Object>() {
            @Override
            public Object then(Task<ActiveRideState> task) throws Exception {
                ActiveRideState result = task.getResult();
                // A server state counts as an active ride only when ride, driver and invoice info
                // are all present. An existing active screen is updated in place when the ride's
                // state changed (a screen just launched with this state shows it already; state 9
                // would open the summary twice). Otherwise the screen relaunches as a new task in
                // active-ride mode, without a transition animation.
                if (result.getRideInfo() != null && result.getDriverInfo() != null
                        && result.getInvoiceInfo() != null) {
                    if (activeRideState != null) {
                        if (activeRideState.getRideInfo().getState() == result.getRideInfo().getState()) {
                            return task.makeVoid();
                        }
                        activeRideState = result;
                        showRideState();
                    } else {
                        startActivity(CreateRideActivity.createIntent(
                                CreateRideActivity.this, true, mapCenter, result, defaultCard));
                        overridePendingTransition(0, 0);
                        ActivityCompat.finishAfterTransition(CreateRideActivity.this);
                    }
                }
                return task.makeVoid();
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    protected void onStop() {
        // Undoes onStart: the tier and region listeners, the driver tracking thread and both local
        // receivers are released.
        super.onStop();
        if (rideTierSelector != null) {
            rideTierSelector.setOnRideTierChangedListener(null);
        }

        regionManager.removeRegionListener(this);
        // onStart does not add the nearby-drivers listener back; enterHomeMode and the pin
        // listener in home mode do.
        regionManager.removeNearbyDriversListener(this);

        // The tracking thread is interrupted here, and onStart starts a new one when the active
        // ride is in state 1, 2 or 3.
        stopDriverTracking();

        // unregister Broadcast receivers
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(this);
        instance.unregisterReceiver(rideCancelledReceiver);
        instance.unregisterReceiver(activeRideStateReceiver);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Location updates need the connected API client, so active rides in states 4 and 5 start
        // them here. showRideState starts them itself when the state changes while the client is
        // already connected.
        super.onConnected(bundle);

        if (activeRideState != null) {
            switch (activeRideState.getRideInfo().getState()) {
                case 4:
                case 5:
                    startLocationUpdates();
                    break;
            }
        }
    }

    @Override
    public void beforeStop() {
        // Fused location updates requested in startLocationUpdates are removed before the base
        // class stops.
        super.beforeStop();
        stopLocationUpdates();
    }

    @Override
    public void onNearbyDriversChanged(NearbyDriverPosition[] drivers, RideTier rideTier) {
        // The map is cleared on every call, so a null driver array simply removes the previous
        // driver markers. With a non-null array, rideTier must be non-null because its color is
        // read.
        if (googleMap != null) {
            googleMap.clear();
            if (drivers != null) {
                // One bitmap is generated per call and shared by all markers: a pin in the tier
                // color with a white "D" drawn at size 18.
                Bitmap iconBitmap = pinIconGenerator.generate(
                        rideTier.getColor(),
                        ContextCompat.getColor(this, android.R.color.white),
                        18f, "D");
                for (NearbyDriverPosition driver : drivers) {
                    googleMap.addMarker(new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromBitmap(iconBitmap))
                            .position(driver.getLocation()));
                }
            }
        }
    }

    private void startDriverTracking(final Ride ride) {
        // Stopping any earlier thread first keeps at most one tracking thread per activity.
        stopDriverTracking();
        driverLocationThread = new DriverLocationThread(ride.getId(), new DriverLocationThread.OnLocationChanged() {
            @Override
            public void onLocationChanged(LatLng latLng) {
                assert ride.getDestination() != null;
                // The destination marker is redrawn with the driver's latest position, because
                // showRouteMarkers clears the map each time.
                showRouteMarkers(ride.getDestination().getLatLng(), latLng);
            }
        });
        driverLocationThread.start();
    }

    private void stopDriverTracking() {
        if (driverLocationThread != null) {
            driverLocationThread.interrupt();
            driverLocationThread = null;
        }
    }

    /**
     * Each field is filled only while it is still null. On a fresh create all three are null, so
     * every source is consulted in order.
     */
    private void loadState() {
        if (activeRideState == null) {
            activeRideState = getIntent().getParcelableExtra(ArgsActiveRideState);
        }

        if (currentRide == null) {
            // A ride saved under CURRENT_RIDE, such as an outstanding request in state 0, is
            // restored. Without one, a new ride is created.
            currentRide = Graph.currentLocalStorage().get(CURRENT_RIDE, Ride.class);
            if (currentRide == null) {
                resetCurrentRide();
            }
        }

        // The saved ride's pickup takes precedence over the intent extra. For example, a restored
        // request picked up at a stored place centers there, even when the caller passed a
        // different map center.
        if (mapCenter == null) {
            if (currentRide.getPickupLocation() != null) {
                mapCenter = currentRide.getPickupLocation().getLatLng();
            }
            if (mapCenter == null) {
                mapCenter = getIntent().getExtras().getParcelable(ArgsMapCenter);
            }
        }
    }

    private void resetCurrentRide() {
        // Removes the stored copy as well, so a later loadState cannot bring back the discarded
        // ride. If the selector already has a tier, the new ride keeps it.
        Graph.currentLocalStorage().remove(CURRENT_RIDE);
        currentRide = Ride.newCurrentRide();
        if (rideTierSelector != null && rideTierSelector.getCurrentRideTier() != null) {
            currentRide.setRideTier(rideTierSelector.getCurrentRideTier());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                switch (mode) {
                    case MODE_HOME:
                    case MODE_SEARCH:
                        drawerLayout.openDrawer(GravityCompat.START);
                        break;
                    case MODE_CONFIRMATION:
                        cancelDestination();
                        break;
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Runs once the map exists; everything that reads googleMap elsewhere assumes this has
        // happened.
        super.onMapReady(map);

        googleMap.setMyLocationEnabled(true);

        // center the map on the initial position if one is available
        if (mapCenter != null) {
            // The initial camera is placed at zoom 14 without animation.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mapCenter, 14f));
        }

        // With no active ride, state -1 opens home mode and state 0 resumes the searching
        // animation for a stored request. Other states leave the mode unchanged.
        if (activeRideState == null) {
            int state = currentRide.getState();
            if (state == -1) {
                showHomeMode();
            } else if (state == 0) {
                // enter searching state if current ride is requested
                enterRideSearch();
            }
        } else {
            showRideState();
            mActiveRideView.setVisibility(View.VISIBLE);
            // The padding update is posted so the now-visible active ride view has been measured
            // before its height is read.
            post(new Runnable() {
                @Override
                public void run() {
                    updateMapPadding();
                }
            });
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The drawer is closed before any item is handled, including the unknown ones that return
        // false.
        drawerLayout.closeDrawers();
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.nav_reservation:
                // start activity reservation history
                startActivity(ReservationsActivity.createIntent(this));
                break;
            case R.id.nav_history:
                // start activity ride history
                startActivity(HistoryActivity.newIntent(this));
                break;
            case R.id.nav_account:
                // start activity manage Profile
                startActivity(ProfileActivity.createIntent(this));
                break;
            case R.id.nav_paymentmethod:
                // start activity for managing Payment Methods
                startActivityForResult(PaymentsActivity.createIntent(this), RC_SELECT_PAYMENT);
                break;
            case R.id.nav_promotion:
                // start PromotionsActivity
                startActivity(PromotionsActivity.newIntent(this));
                break;
            case R.id.nav_divvy_points:
                // start DivvyPointsActivity
                startActivity(DivvyPointsActivity.newIntent(this));
                break;
            case R.id.nav_referral:
                startActivity(new Intent(this, ReferralActivity.class));
                break;
            // Shows the sign-out confirmation. Confirming it calls signOut, which
            // performs the logout.
            case R.id.nav_logout:
                // show logout dialog
                showSignOutDialog();
                break;
            default:
                // unknown action
                result = false;
        }
        return result;
    }

    void showSignOutDialog() {
        // Only the positive button does anything; cancel just dismisses the dialog.
        new MaterialDialog.Builder(this)
                .content(R.string.dialog_signOutConfirmation)
                .positiveText(R.string.button_signOut)
                .negativeText(R.string.button_cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        signOut();
                    }
                })
                .build()
                .show();
    }

    void signOut() {
        // The blocking dialog is hidden first in the continuation, whatever the outcome of the
        // logout call.
        showBlockingDialog(R.string.dialog_signing_out);
        RalsaLioApiClient.logout().continueWith(new Continuation<DivvyDefaultResponse, Object>() {
            @Override
            public Object then(Task<DivvyDefaultResponse> task) throws Exception {
                hideBlockingDialog();
                // continueWith runs on both success and failure. A failure shows the error's
                // localized message and keeps the session. Success clears the session, opens the
                // dispatcher screen and finishes this one.
                if (task.isFaulted()) {
                    new MaterialDialog.Builder(CreateRideActivity.this)
                            .content(task.getError().getLocalizedMessage())
                            .positiveText(android.R.string.ok)
                            .build()
                            .show();
                } else if (task.isCompleted()) {
                    Graph.currentRiderManager().clearSession();
                    startActivity(DispatcherActivity.newIntent(CreateRideActivity.this));
                    ActivityCompat.finishAfterTransition(CreateRideActivity.this);
                }
                return task.makeVoid();
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onBackPressed() {
        // In home mode back first closes an open drawer; otherwise the stored ride is removed
        // before leaving. In search mode the stored request is kept, so the next launch's
        // loadState finds it in state 0 and resumes searching.
        switch (mode) {
            case MODE_HOME:
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawers();
                } else {
                    Graph.currentLocalStorage().remove(CURRENT_RIDE);
                    super.onBackPressed();
                }
                break;
            case MODE_CONFIRMATION:
                // Back during confirmation returns to home mode instead of leaving the screen.
                cancelDestination();
                break;
            case MODE_SEARCH:
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawers();
                } else {
                    super.onBackPressed();
                }
                break;
            default:
                super.onBackPressed();
        }
    }

    @MainThread
    final void updateMapPadding() {
        if (googleMap != null) {
            int padding = 0;
            if (activeRideState != null) {
                padding = mActiveRideView.getMeasuredHeight()
                        - getResources().getDimensionPixelSize(R.dimen.map_margin_bottom_adjustment);
            }
            googleMap.setPadding(0, 0, 0, padding);
            if (mapCenter != null) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(mapCenter));
            }
        }
    }

    @MainThread
    void showRideState() {
        Ride ride = activeRideState.getRideInfo();
        assert ride.getDestination() != null;
        // Draws only the destination here; the driver's marker is added later by the tracking
        // callback.
        showRouteMarkers(ride.getDestination().getLatLng(), null);
        switch (ride.getState()) {
            case 1:
            case 2:
            case 3:
                yourLocationWidget.setLocationTitle(R.string.label_drivers_location);
                break;
            case 9:
                // State 9 ends tracking and opens the summary screen. Its result in
                // onActivityResult relaunches this screen without an active ride.
                stopDriverTracking();
                startActivityForResult(RideSummaryActivity
                                .createIntent(this, activeRideState),
                        RC_START_RIDE_SUMMARY);
                break;
            // States 4 and 5 follow the device's own position from here too when the state changed
            // in place; a client not yet connected starts them in onConnected.
            case 4:
            case 5:
                if (getApiClient().isConnected()) {
                    startLocationUpdates();
                }
            // States 4 and 5 fall through into this default, so they too stop driver tracking and
            // show the your-location title.
            default:
                stopDriverTracking();
                yourLocationWidget.setLocationTitle(R.string.label_your_location);
                break;
        }
        // sets ride state to active ride widget
        mActiveRideView.setRideState(activeRideState);
    }

    /**
     * Clears all markers, then draws the destination and, when a tracked position is given, a pin
     * in the ride tier's color. That position is reverse geocoded with context 3, which onGeocoded
     * shows in the your-location widget.
     */
    private void showRouteMarkers(LatLng destination, @Nullable LatLng trackedPosition) {
        googleMap.clear();
        googleMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.to_black))
                .position(destination));
        if (trackedPosition != null) {
            googleMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(pinIconGenerator.generate(activeRideState
                            .getRideInfo().getRideTier().getColor(), ContextCompat
                                    .getColor(this, android.R.color.white), 18f, "D")))
                    .position(trackedPosition));
            startService(GeoServices.createReverseGeocodeIntent(this, 3,
                    trackedPosition, this));
        }
    }

    private void startLocationUpdates() {
        // Requests high-accuracy fixes every 5 seconds (5000 ms). Each fix arrives in
        // onLocationChanged, because this activity is passed as the listener.
        LocationRequest req = LocationRequest.create()
                .setInterval(TimeUnit.SECONDS.toMillis(5))
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationServices.FusedLocationApi.requestLocationUpdates(getApiClient(), req, this);
    }

    private void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(getApiClient(), this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Device fixes only refresh the location label through context 3; they do not change
        // currentRide.
        startService(GeoServices.createReverseGeocodeIntent(this, 3,
                new LatLng(location.getLatitude(), location.getLongitude()), this));
    }

    /**
     * Nothing happens until a destination has been chosen; the scheduled option below follows the
     * same rule.
     */
    void requestImmediateRide() {
        if (currentRide.getDestination() != null) {
            requestRide("immediate");
        }
    }

    void requestScheduledRide() {
        if (currentRide.getDestination() != null) {
            requestRide("scheduled");
        }
    }

    /**
     * The booking type is recorded first. Without a default card, the add-payment screen opens,
     * and its RC_PAYMENT_METHOD result stores the card and then calls startRideRequest. A
     * cancelled add-payment leaves the booking type set but sends no request.
     */
    private void requestRide(String type) {
        currentRide.setBookingType(type);
        if (defaultCard == null) {
            startActivityForResult(AddPaymentActivity.createIntent(this), RC_PAYMENT_METHOD);
        } else {
            startRideRequest();
        }
    }

    private void startRideRequest() {
        // stores the current ride and starts the request ride activity
        Graph.currentLocalStorage().save(CURRENT_RIDE, currentRide);
        startActivityForResult(RequestRideActivity.createIntent(this, currentRide),
                RC_REQUEST_RIDE);
    }

    void centerOnCurrentLocation() {
        // Recentering is allowed only while the pickup field is active, and a null last location
        // is ignored.
        if (isPickupMode) {
            LatLng lastLocation = getLastLocation();
            if (lastLocation != null) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(lastLocation));
            }
        }
    }

    void onPickupClick() {
        // A first tap on an inactive pickup field only switches to it; a tap while it is active
        // opens place search. The search bounds are built from the single camera target point.
        if (isPickupMode) {
            // search pickup (start search activity)
            Intent searchIntent = new PlaceSearchActivity.IntentBuilder()
                    .setHint(R.string.hint_pickup)
                    .setBounds(new LatLngBounds.Builder().include(googleMap.getCameraPosition().target).build())
                    .build(this);
            startActivityForResult(searchIntent, RC_SEARCH_PICKUP);
        } else {
            // toggle to pickup mode
            isPickupMode = true;
            // The field being edited gets style 1 and the other gets style 2, each animated over
            // 300.
            yourLocationWidget.applyStyle(1, 300);
            destinationWidget.applyStyle(2, 300);
            showDestinationMarkers();
        }
    }

    void onDestinationClick() {
        // Mirrors onPickupClick for the destination field: switch first, search on a tap while
        // active.
        if (!isPickupMode) {
            // search destination (start search activity)
            Intent searchIntent = new PlaceSearchActivity.IntentBuilder()
                    .setHint(R.string.hint_destination)
                    .setBounds(new LatLngBounds.Builder().include(googleMap.getCameraPosition().target).build())
                    .build(this);
            startActivityForResult(searchIntent, RC_SEARCH_DESTINATION);
        } else {
            // toggle to destination mode
            if (currentRide.getDestination() == null) {
                // The placeholder label is restored when no destination has been set yet.
                destinationWidget.setAddress(R.string.label_destination);
            }
            isPickupMode = false;
            destinationWidget.applyStyle(1, 300);
            yourLocationWidget.applyStyle(2, 300);
            showPickupMarkers();
        }
    }

    @OnClick(R.id.pinWidgetSimple)
    void onSetLocationConfirmed() {
        if (currentRide.getPickupLocation() != null) {
            enterRideConfirmation();
        }
    }

    @OnClick(R.id.defaultCardView)
    void onDefaultCardTap() {
        startActivityForResult(PaymentsActivity.createIntent(this), RC_SELECT_PAYMENT);
    }

    void cancelDestination() {
        // The destination is cleared from both the map and the ride before home mode redraws the
        // widgets.
        googleMap.clear();
        currentRide.setDestination(null);
        showHomeMode();
    }

    void cancelRideRequest() {
        // Cancels the active ride, which is separate from the pending request cancelled by
        // onCancelRequestedRideTap. On failure the slide button is reset so the rider can slide
        // again. On success the screen relaunches as a new task with no active ride.
        showBlockingDialog(R.string.dialog_canceling);
        RalsaLioApiClient.cancelRide(activeRideState.getRideInfo().getId())
                .continueWith(new Continuation<Object, Object>() {
                    @Override
                    public Object then(Task<Object> task) throws Exception {
                        hideBlockingDialog();
                        if (task.isFaulted()) {
                            mActiveRideView.reset();
                            new MaterialDialog.Builder(CreateRideActivity.this)
                                    .content(task.getError().getLocalizedMessage())
                                    .positiveText(android.R.string.ok)
                                    .build()
                                    .show();
                        } else if (task.isCompleted()) {
                            startActivity(CreateRideActivity.createIntent(
                                    CreateRideActivity.this, true, mapCenter, null, defaultCard));
                            ActivityCompat.finishAfterTransition(CreateRideActivity.this);
                        }
                        return task.makeVoid();
                    }
                });
    }

    void reverseGeocode(LatLng position) {
        // Nothing is geocoded while no region is known. Context 1 marks a pickup lookup and 2 a
        // destination lookup, chosen by the field active when the request starts.
        if (currentRegion != null) {
            startService(GeoServices.createReverseGeocodeIntent(this,
                    isPickupMode ? 1 : 2, position, this));
        }
    }

    @Override
    public void onGeocoded(int context, GeoServices.Location location) {
        // Pickup and destination results are ignored while there is no current region; context 3,
        // the location label of an active ride, is shown without one.
        if (currentRegion != null || context == 3) {
            com.ralsalio.android.common.model.Location loc =
                    new com.ralsalio.android.common.model.Location(location.name, location.latLng,
                            location.formattedAddress);
            // The mode check on each result drops a late answer for a field that is no longer
            // active. For example, a pickup lookup that returns after the rider switched to the
            // destination field changes nothing.
            switch (context) {
                case 1:
                    if (isPickupMode) {
                        applyPickupLocation(loc);
                    }
                    break;
                case 2:
                    if (!isPickupMode) {
                        applyDestination(loc);
                    }
                    break;
                case 3:
                    yourLocationWidget.setAddress(loc.getDisplayName());
                    break;
            }
        }
    }

    /**
     * Updates the widget label and the ride together so the two stay in step.
     */
    private void applyPickupLocation(com.ralsalio.android.common.model.Location location) {
        yourLocationWidget.setAddress(location.getDisplayName());
        currentRide.setPickupLocation(location);
    }

    /**
     * Counterpart of applyPickupLocation for the destination widget and the ride's destination.
     */
    private void applyDestination(com.ralsalio.android.common.model.Location location) {
        destinationWidget.setAddress(location.getDisplayName());
        currentRide.setDestination(location);
    }

    private void enterRideConfirmation() {
        // Nearby drivers stop updating during confirmation; enterHomeMode adds the listener back.
        regionManager.removeNearbyDriversListener(this);

        // Locking the drawer closed keeps it from being swiped open while a booking is being
        // confirmed.
        mode = MODE_CONFIRMATION;
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        if (googleMap != null) {
            // The same pin listener keeps running, so moving the map now edits the destination
            // through reverse geocoding.
            googleMap.setOnCameraChangeListener(pinLocationChangeListener);
            googleMap.setMyLocationEnabled(false);
            enableMapScroll();
            pinLocationChangeListener.markPendingUpdate();

            // The camera zooms in one step and shifts 0.005 degrees of longitude east. For
            // example, a camera at zoom 14 animates to zoom 15 over 300.
            float zoom = googleMap.getCameraPosition().zoom + 1f;
            LatLng latLng = new LatLng(
                    googleMap.getCameraPosition().target.latitude,
                    googleMap.getCameraPosition().target.longitude + 0.005);
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom),
                    300, null);
        }

        getToolbar().setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        yourLocationWidget.applyStyle(2, 300);
        // setStyle is applied without animation because the destination widget is not attached
        // yet.
        destinationWidget.setStyle(1);
        // Clearing pickup mode makes the pin edit the destination. showPickupMarkers then pins the
        // pickup and moves the camera to any chosen destination.
        isPickupMode = false;

        showPickupMarkers();
        mButtonCancelRideRequest.setVisibility(View.GONE);
        AnimUtils.fadeOut(mPinWidgetSimple, 100);

        // add views after a short delay
        postDelayed(150, new Runnable() {
            @Override
            public void run() {
                topOverlayBar.addView(destinationWidget, 1);
                bottomOverlayBar.addView(bookingTypeLayout, 1);
                AnimUtils.fadeIn(mPinWidgetAdvanced, 300);
            }
        });
    }

    /**
     * Home mode entered from user actions and ride resets moves the camera; onRegionChanged uses
     * enterHomeMode(false) instead.
     */
    private void showHomeMode() {
        enterHomeMode(true);
    }

    private void enterHomeMode(boolean moveTo) {
        mode = MODE_HOME;
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        if (googleMap != null) {
            // Any route or driver markers are cleared, and the pin listener and scrolling are
            // re-enabled, since search mode turns both off.
            googleMap.clear();
            googleMap.setOnCameraChangeListener(pinLocationChangeListener);
            enableMapScroll();
            googleMap.setMyLocationEnabled(true);

            if (moveTo) {
                LatLng latLng;
                // The camera returns to the stored pickup at zoom 15, or zooms in place when there
                // is none.
                if (currentRide.getPickupLocation() != null) {
                    latLng = currentRide.getPickupLocation().getLatLng();
                    pinLocationChangeListener.markPendingUpdate();
                } else {
                    latLng = googleMap.getCameraPosition().target;
                }
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f), 300, null);
            }
        }

        getToolbar().setNavigationIcon(R.drawable.ic_menu_white_24dp);

        // The parent check avoids adding the widget a second time; adding a view that already has
        // a parent throws an IllegalStateException.
        if (yourLocationWidget.getParent() == null) {
            topOverlayBar.addView(yourLocationWidget);
        }
        // Home mode always ends in pickup mode, and the your-location style is animated only when
        // it was not already active.
        if (!isPickupMode) {
            yourLocationWidget.applyStyle(1, 300);
            isPickupMode = true;
        }
        if (currentRide.getPickupLocation() == null) {
            yourLocationWidget.setAddress(R.string.label_your_location);
        }
        if (currentRide.getDestination() == null) {
            destinationWidget.setAddress(R.string.label_destination);
        }
        // The cancel button and advanced pin fade out over 100, and the delayed block below runs
        // after 150.
        if (mButtonCancelRideRequest.getVisibility() == View.VISIBLE) {
            AnimUtils.fadeOut(mButtonCancelRideRequest, 100);
        }
        if (mPinWidgetAdvanced.getVisibility() == View.VISIBLE) {
            AnimUtils.fadeOut(mPinWidgetAdvanced, 100);
        }

        // remove views after a short delay
        postDelayed(150, new Runnable() {
            @Override
            public void run() {
                topOverlayBar.removeView(destinationWidget);
                // With a region, the tiers for that region, the card widget and the pin's action
                // button are shown. Without one they are emptied or hidden, so the rider cannot
                // confirm a pickup.
                if (currentRegion != null) {
                    rideTierSelector.setRideTiers(currentRegion);
                    if (rideTierSelector.getParent() == null) {
                        bottomOverlayBar.addView(rideTierSelector);
                    }

                    if (mDefaultCardView.getVisibility() != View.VISIBLE) {
                        AnimUtils.fadeIn(mDefaultCardView, 300, 300, null);
                    }
                    if (mPinWidgetSimple.getActionButtonVisibility() != View.VISIBLE) {
                        mPinWidgetSimple.setActionButtonVisibility(View.VISIBLE);
                    }
                } else {
                    rideTierSelector.setRideTiers(null);

                    if (mDefaultCardView.getVisibility() != View.GONE) {
                        AnimUtils.fadeOut(mDefaultCardView, 300);
                    }
                    if (mPinWidgetSimple.getActionButtonVisibility() != View.GONE) {
                        mPinWidgetSimple.setActionButtonVisibility(View.GONE);
                    }

                }
                // Removing views that are not attached changes nothing, so this also covers entry
                // from modes that never added them.
                bottomOverlayBar.removeView(bookingTypeLayout);
                if (mPinWidgetSimple.getVisibility() != View.VISIBLE) {
                    AnimUtils.fadeIn(mPinWidgetSimple, 300);
                }

            }
        });

        // The ride's tier is applied to the region manager before the nearby-drivers listener is
        // added.
        if (currentRide.getRideTier() != null) {
            regionManager.setTier(currentRide.getRideTier());
        }
        regionManager.addNearbyDriversListener(this);
    }

    /**
     * Used while the destination field is active: the pickup becomes a fixed marker, and the
     * camera moves to any chosen destination so the center pin edits it.
     */
    private void showPickupMarkers() {
        mPinWidgetAdvanced.setPinResource(R.drawable.to_white);
        googleMap.clear();
        com.ralsalio.android.common.model.Location location = currentRide.getPickupLocation();
        if (location != null) {
            googleMap.addMarker(new MarkerOptions()
                    .position(location.getLatLng())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.from_black)));
        }
        location = currentRide.getDestination();
        if (location != null) {
            pinLocationChangeListener.markPendingUpdate();
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(location.getLatLng()));
        }
    }

    /**
     * Used while the pickup field is active: the destination becomes a fixed marker, and the
     * camera moves to the chosen pickup so the center pin edits it.
     */
    private void showDestinationMarkers() {
        mPinWidgetAdvanced.setPinResource(R.drawable.from_white);
        googleMap.clear();
        com.ralsalio.android.common.model.Location location = currentRide.getDestination();
        if (location != null) {
            googleMap.addMarker(new MarkerOptions()
                    .position(location.getLatLng())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.to_black)));
        }
        location = currentRide.getPickupLocation();
        if (location != null) {
            pinLocationChangeListener.markPendingUpdate();
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(location.getLatLng()));
        }
    }

    @Nullable
    final LatLng getPinLatLng() {
        View mapView = mapFragment.getView();
        if (mapView == null) {
            return null;
        }
        Point mapCenterPosition;
        switch (mode) {
            case MODE_HOME:
                mapCenterPosition = mPinWidgetSimple.getPinLocationRelativeTo(mapView);
                break;
            case MODE_CONFIRMATION:
                mapCenterPosition = mPinWidgetAdvanced.getPinLocationRelativeTo(mapView);
                break;
            default:
                throw new RuntimeException();
        }
        Projection projection = googleMap.getProjection();
        return projection.fromScreenLocation(mapCenterPosition);
    }

    @Override
    public void onRideTierChanged(RideTier rideTier) {
        currentRide.setRideTier(rideTier);
        mPinWidgetSimple.setColorTheme(rideTier.getColor());
        regionManager.setTier(rideTier);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code is handled separately, and results that are not RESULT_OK or carry no
        // data are ignored, except for the ride summary.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case RC_SEARCH_PICKUP:
            case RC_SEARCH_DESTINATION:
                if (resultCode == RESULT_OK && data != null) {
                    com.ralsalio.android.common.model.Location location = data.getParcelableExtra("ExtraResult");
                    assert location != null;
                    // Pickup results are applied only for RC_SEARCH_PICKUP; destination results
                    // use the other branch.
                    if (requestCode == RC_SEARCH_PICKUP) {
                        applyPickupLocation(location);
                    } else {
                        applyDestination(location);
                    }
                    // The camera moves to the chosen place so the center pin and the field agree.
                    pinLocationChangeListener.markPendingUpdate();
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(location.getLatLng()));
                }
                break;
            case RC_REQUEST_RIDE:
                if (resultCode == RESULT_OK && data != null) {
                    // The returned ride replaces currentRide, including the id later used by
                    // onCancelRequestedRideTap.
                    currentRide = data.getParcelableExtra("ResultRide");
                    assert currentRide != null;
                    // An immediate booking is saved and enters search mode. Any other booking type
                    // discards the ride, returns home and offers the reservations screen.
                    if ("immediate".equals(currentRide.getBookingType())) {
                        Graph.currentLocalStorage().save(CURRENT_RIDE, currentRide);
                        enterRideSearch();
                    } else {
                        resetCurrentRide();
                        showHomeMode();
                        new MaterialDialog.Builder(CreateRideActivity.this)
                                .title(R.string.dialog_schedulingSuccess)
                                .content(R.string.label_schedulingSuccess)
                                .positiveText(R.string.button_view)
                                .negativeText(R.string.button_close)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        startActivity(ReservationsActivity.createIntent(CreateRideActivity.this));
                                    }
                                })
                                .build()
                                .show();
                    }
                }
                break;
            case RC_START_RIDE_SUMMARY:
                // Any result from the summary, even a cancelled one, relaunches this screen as a
                // fresh task without an active ride.
                startActivity(createIntent(this, true, mapCenter, null, defaultCard));
                ActivityCompat.finishAfterTransition(this);
                break;
            case RC_SELECT_PAYMENT:
                if (resultCode == RESULT_OK && data != null) {
                    // The selected card replaces the default shown on this screen.
                    defaultCard = data.getParcelableExtra("ExtraNewDefaultCard");
                    mDefaultCardView.setCard(defaultCard);
                }
                break;
            case RC_PAYMENT_METHOD:
                if (resultCode == RESULT_OK && data != null) {
                    defaultCard = data.getParcelableExtra("ExtraCard");
                    mDefaultCardView.setCard(defaultCard);
                    // The card was requested by requestRide, so the pending ride request continues
                    // once it arrives.
                    startRideRequest();
                }
                break;
        }
    }

    void enterRideSearch() {
        // The drawer stays usable during search, unlike confirmation mode.
        mode = MODE_SEARCH;
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        if (googleMap != null) {
            googleMap.clear();
            // With the camera listener removed and scrolling off, the pin no longer geocodes or
            // moves while the request waits.
            googleMap.setOnCameraChangeListener(null);
            disableMapScroll();
            pinLocationChangeListener.markPendingUpdate();
            assert currentRide.getPickupLocation() != null;
            // The camera is set on the pickup at zoom 15; a ride entering search mode is expected
            // to have one.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentRide.getPickupLocation().getLatLng(), 15f));
        }

        getToolbar().setNavigationIcon(R.drawable.ic_menu_white_24dp);

        AnimUtils.fadeOut(mPinWidgetAdvanced, 100);

        // remove and add views after a short delay
        postDelayed(150, new Runnable() {
            @Override
            public void run() {
                topOverlayBar.removeView(yourLocationWidget);
                topOverlayBar.removeView(destinationWidget);
                bottomOverlayBar.removeView(rideTierSelector);
                bottomOverlayBar.removeView(bookingTypeLayout);
                mPinWidgetSimple.setActionButtonVisibility(View.GONE);
                mDefaultCardView.setVisibility(View.GONE);
                AnimUtils.fadeIn(mPinWidgetSimple, 300);
                AnimUtils.fadeIn(mButtonCancelRideRequest, 300);
            }
        });

        startBlastAnimation();
    }

    private void startBlastAnimation() {
        // The ring radius is capped at half the window width. A 720 px wide window gives 360; a
        // 1200 px window keeps 500.
        int targetRadius = 500;
        int width = getWindow().getDecorView().getWidth();
        if (width / 2 < targetRadius) {
            targetRadius = width / 2;
        }

        ObjectAnimator outerRadius = ObjectAnimator
                .ofInt(mBlastView, "outerRadius", 0, targetRadius);
        // Each ring grows from 0 and fades from alpha 192 to 0, restarting endlessly until
        // stopBlastAnimation cancels the set.
        outerRadius.setRepeatCount(ValueAnimator.INFINITE);
        outerRadius.setRepeatMode(ValueAnimator.RESTART);

        ObjectAnimator outerAlpha = ObjectAnimator
                .ofInt(mBlastView, "outerAlpha", 192, 0);
        outerAlpha.setInterpolator(new AccelerateInterpolator());
        outerAlpha.setRepeatCount(ValueAnimator.INFINITE);
        outerAlpha.setRepeatMode(ValueAnimator.RESTART);

        ObjectAnimator innerRadius = ObjectAnimator
                .ofInt(mBlastView, "innerRadius", 0, targetRadius);
        // The inner ring starts 1000 later, half of the 2000 duration, so two rings are drawn in
        // alternation.
        innerRadius.setStartDelay(1000);
        innerRadius.setRepeatCount(ValueAnimator.INFINITE);
        innerRadius.setRepeatMode(ValueAnimator.RESTART);

        ObjectAnimator innerAlpha = ObjectAnimator
                .ofInt(mBlastView, "innerAlpha", 192, 0);
        innerAlpha.setInterpolator(new AccelerateInterpolator());
        innerAlpha.setStartDelay(1000);
        innerAlpha.setRepeatCount(ValueAnimator.INFINITE);
        innerAlpha.setRepeatMode(ValueAnimator.RESTART);

        blastAnimator = new AnimatorSet();
        // A duration set on the AnimatorSet applies to every child animator it plays.
        blastAnimator.setDuration(2000);
        blastAnimator.playTogether(outerRadius, outerAlpha, innerRadius, innerAlpha);
        blastAnimator.start();
    }

    private void stopBlastAnimation() {
        // The view is reset before the animators are cancelled; a null blastAnimator, when search
        // never started, is skipped.
        mBlastView.reset();
        if (blastAnimator != null) {
            blastAnimator.cancel();
            blastAnimator = null;
        }
    }

    private void enableMapScroll() {
        googleMap.getUiSettings().setScrollGesturesEnabled(true);
    }

    private void disableMapScroll() {
        googleMap.getUiSettings().setScrollGesturesEnabled(false);
    }

    @OnClick(R.id.buttonCancelRideRequest)
    void onCancelRequestedRideTap() {
        showBlockingDialog(R.string.dialog_canceling);
        RalsaLioApiClient.cancelRide(currentRide.getId()).continueWith(new Continuation<Object, Object>() {
            @Override public Object then(Task<Object> task) throws Exception {
                hideBlockingDialog();
                if (task.isFaulted()) {
                    new MaterialDialog.Builder(CreateRideActivity.this)
                            .content(task.getError().getLocalizedMessage())
                            .positiveText(android.R.string.ok)
                            .build()
                            .show();
                } else if (task.isCompleted()) {
                    resetRide();
                }
                return task.makeVoid();
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Order matters: the ride is reset first, so showHomeMode finds no pickup or destination and
     * shows the placeholder labels.
     */
    final void resetRide() {
        resetCurrentRide();
        stopBlastAnimation();
        showHomeMode();
    }

    @UiThread
    final void onRideCancelled() {
        if (currentRide.getState() == 0) {
            resetRide();
            new MaterialDialog.Builder(this)
                    .title(R.string.dialog_requestCanceled_title)
                    .content(R.string.dialog_requestCanceled_message)
                    .positiveText(android.R.string.ok)
                    .build()
                    .show();
        }
    }

    /**
     * A new region discards the current ride and re-enters home mode without moving the camera;
     * the pin's position, not geocoded while no region was known, is geocoded as the pickup.
     */
    @Override
    public void onRegionChanged(@Nullable Region region) {
        this.currentRegion = region;
        resetCurrentRide();
        enterHomeMode(false);
        reverseGeocode(mapCenter);
    }

    /**
     * These views are bound by ButterKnife.bind in onCreate and may be used only after it.
     */
    @Bind(R.id.blastView) BlastView mBlastView;
    @Bind(R.id.buttonCancelRideRequest) MaterialButtonLayout mButtonCancelRideRequest;
    @Bind(R.id.activeRideView) ActiveRideView mActiveRideView;
    @Bind(R.id.defaultCardView) DefaultCardWidget mDefaultCardView;
    @Bind(R.id.pinWidgetSimple) PinWidget mPinWidgetSimple;
    @Bind(R.id.pinWidgetAdvanced) PinWidget mPinWidgetAdvanced;

    /**
     * Built in initViews; enterRideSearch, enterHomeMode and enterRideConfirmation attach and
     * detach them.
     */
    LinearLayout bookingTypeLayout;
    DrawerHeaderView drawerHeader;
    LocationWidget yourLocationWidget;
    LocationWidget destinationWidget;
    RideTierSelectorWidget rideTierSelector;

    /**
     * mode selects the behavior of back, the home button and getPinLatLng. isPickupMode tells
     * which field the pin edits.
     */
    int mode = MODE_HOME;
    boolean isPickupMode = true;

    /**
     * Updated by the pin listener on each camera stop, and passed along when this screen
     * relaunches itself.
     */
    @Nullable
    LatLng mapCenter;
    /**
     * The ride being built or requested; loadState makes it non-null from onCreate onwards.
     */
    Ride currentRide;
    @Nullable
    Card defaultCard;
    /**
     * Null until a region is known; it gates reverse geocoding and the tier and card widgets in
     * home mode.
     */
    Region currentRegion;
    /**
     * Non-null means this instance shows an active ride instead of the booking flow.
     */
    ActiveRideState activeRideState;

    RegionManager regionManager;
    private BroadcastReceiver rideCancelledReceiver = new RideCancelledReceiver();
    private BroadcastReceiver activeRideStateReceiver = new ActiveRideStateReceiver();
    private PinIconGenerator pinIconGenerator;
    /**
     * Called when the camera settles: it geocodes the pin's position into the active field and
     * reports the position and zoom to the region manager.
     */
    private PinLocationChangeListener pinLocationChangeListener = new PinLocationChangeListener() {
        @Override public void onPinLocationChanged() {
            // A finishing activity ignores late camera events.
            if (isFinishing()) return;
            LatLng latLng = getPinLatLng();
            if (latLng != null) {
                mapCenter = latLng;
                reverseGeocode(latLng);
            }
            float zoom = googleMap.getCameraPosition().zoom;
            regionManager.updateLocation(latLng, zoom);
            // In home mode, zoom below 9 stops nearby-driver updates. For example, zoom 8.5
            // removes the listener and zoom 12 adds it again.
            if (mode == MODE_HOME) {
                if (zoom < 9) {
                    regionManager.removeNearbyDriversListener(CreateRideActivity.this);
                } else {
                    regionManager.addNearbyDriversListener(CreateRideActivity.this);
                }
            }
        }
    };

    private AnimatorSet blastAnimator;
    private DriverLocationThread driverLocationThread;

    /**
     * Local-storage key for the saved ride, and the three intent extra keys written by
     * createIntent.
     */
    private static final String CURRENT_RIDE = "CurrentRide";
    private static final String ArgsMapCenter = "ArgsMapCenter";
    private static final String ArgsActiveRideState = "ArgsActiveRideState";
    private static final String ArgsDefaultCard = "ArgsDefaultCard";

    private class RideCancelledReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The cancellation is handled after a 300 delay on the activity's handler rather than
            // directly inside onReceive.
            getHandler().postDelayed(new Runnable() {
                @Override public void run() {
                    onRideCancelled();
                }
            }, 300);
        }
    }

    /**
     * Applies an active-ride state pushed by broadcast, in the same way as the server query in
     * onStart.
     */
    private class ActiveRideStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final ActiveRideState result = intent.getParcelableExtra("activeRideState");
            if (result != null) {
                getHandler().post(new Runnable() {
                    @MainThread
                    @Override public void run() {
                        // Any ride already started in the booking flow is reset before the
                        // active-ride state takes over.
                        if (currentRide != null && currentRide.getState() != -1) {
                            resetRide();
                        }
                        // An active screen updates in place; otherwise the screen relaunches as a
                        // new task in active-ride mode, without a transition.
                        if (activeRideState != null) {
                            activeRideState = result;
                            showRideState();
                        } else {
                            startActivity(CreateRideActivity.createIntent(
                                    CreateRideActivity.this, true, mapCenter, result, defaultCard));
                            overridePendingTransition(0, 0);
                            ActivityCompat.finishAfterTransition(CreateRideActivity.this);
                        }
                    }
                });
            }
        }
    }

    /**
     * Request codes for onActivityResult; each child screen's result is told apart by these
     * distinct values.
     */
    private static final int RC_SEARCH_PICKUP = 1;
    private static final int RC_SEARCH_DESTINATION = 2;
    private static final int RC_REQUEST_RIDE = 3;
    private static final int RC_START_RIDE_SUMMARY = 4;
    private static final int RC_SELECT_PAYMENT = 5;
    private static final int RC_PAYMENT_METHOD = 6;

    /**
     * Values for mode; the default field value starts the screen in home mode.
     */
    private static final int MODE_HOME = 0;
    private static final int MODE_CONFIRMATION = 1;
    private static final int MODE_SEARCH = 2;
}
