/*
 * Builds the shared map screen that concrete activities extend: it inflates one fixed layout, lets
 * a subclass plug in its own content view and setup code, gives both overlay bars animated layout
 * changes, and then asks for the map asynchronously. onCreate must find every view before it sets
 * up transitions or calls the subclass hook. The map only arrives later in onMapReady, so
 * googleMap stays null until then. The navigation listener is attached only between onStart and
 * onStop, and onDestroy clears the map's camera listener and location layer if a map was ever
 * delivered.
 */
package com.ralsalio.android.common;

import android.animation.LayoutTransition;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralsalio.android.common.app.PlayServicesActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

/**
 * Hides lint warnings for the deprecated camera-change call and for the location permission check
 * on setMyLocationEnabled.
 */
@SuppressWarnings({"deprecation", "MissingPermission"})
public abstract class AbsDivvyMapActivity extends PlayServicesActivity implements NavigationView.OnNavigationItemSelectedListener, OnMapReadyCallback {

    // The container from the layout that receives whatever view createContentView returns.
    protected RelativeLayout contentViewGroup;

    // Public so other classes can add or remove children; each change is animated by the
    // transition set in setupLayoutTransitions.
    public LinearLayout topOverlayBar;
    public AppBarLayout bottomOverlayBar;
    protected DrawerLayout drawerLayout;
    protected NavigationView navigationView;
    protected SupportMapFragment mapFragment;

    // Null until onMapReady runs, so any reader must check for null first, as onDestroy does.
    public GoogleMap googleMap;

    @Override
    protected GoogleApiClient createApiClient() {
        // The activity is both the connection listener and the failure listener, and the client is
        // built with only the location services API.
        return new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every id looked up below; if one is missing, the cast or a later
        // call on the view fails.
        setContentView(R.layout.activity_common_divvy_map);

        // Use the Toolbar as the action bar.
        setSupportActionBar(getToolbar());

        // Set up the content view group.
        contentViewGroup = (RelativeLayout) findViewById(R.id.viewGroup_content);
        // The default createContentView returns null, in which case nothing is added. A subclass
        // that inflated with attachToRoot true already has a parent, and adding it again would
        // throw IllegalStateException, hence the parent check.
        View contentView = createContentView(LayoutInflater.from(this), contentViewGroup);
        if (contentView != null && contentView.getParent() == null) {
            contentViewGroup.addView(contentView);
        }

        // Retrieve the overlay bars, the drawer and the navigation view.
        topOverlayBar = (LinearLayout) findViewById(R.id.overlayBar_top);
        bottomOverlayBar = (AppBarLayout) findViewById(R.id.overlayBar_bottom);
        drawerLayout = (DrawerLayout) findViewById(R.id.view_drawer);
        navigationView = (NavigationView) findViewById(R.id.view_navigation);

        // Must run after the bars are found, since it calls methods on both.
        setupLayoutTransitions();

        // Set up the views.
        setupContent();

        // Retrieve the map fragment and request the map.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_map);
        // The map arrives later through onMapReady; setupContent has already run by then and
        // cannot use googleMap.
        mapFragment.getMapAsync(this);
    }

    // Hook called after the bars, drawer and navigation view are found but before the map is
    // requested.
    protected void setupContent() {
    }

    protected View createContentView(LayoutInflater layoutInflater, ViewGroup container) {
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onNavigationItemSelected is not implemented here, so each concrete subclass must supply
        // it.
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        navigationView.setNavigationItemSelectedListener(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check covers an activity destroyed before the map was ever delivered.
        if (googleMap != null) {
            googleMap.setOnCameraChangeListener(null);
            googleMap.setMyLocationEnabled(false);
        }
    }

    private void setupLayoutTransitions() {
        topOverlayBar.setLayoutTransition(createLayoutTransition());
        bottomOverlayBar.setLayoutTransition(createLayoutTransition());
    }

    // Moves of sibling views take 300 ms and a child appearing or disappearing takes 100 ms; with
    // every start delay at zero, all four animations begin at once instead of being staggered.
    private LayoutTransition createLayoutTransition() {
        LayoutTransition result = new LayoutTransition();
        result.setDuration(LayoutTransition.CHANGE_APPEARING, 300);
        result.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
        result.setDuration(LayoutTransition.CHANGE_DISAPPEARING, 300);
        result.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
        result.setDuration(LayoutTransition.APPEARING, 100);
        result.setStartDelay(LayoutTransition.APPEARING, 0);
        result.setDuration(LayoutTransition.DISAPPEARING, 100);
        result.setStartDelay(LayoutTransition.DISAPPEARING, 0);

        return result;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Hides the built-in my-location button while leaving the map's other controls unchanged.
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Consume the click so the default marker behaviour does not run.
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean processed;
        // The home button in the toolbar opens the drawer from its start edge, which is the left
        // side in left-to-right layouts; every other item goes to the superclass.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                processed = true;
                break;
            default:
                processed = super.onOptionsItemSelected(menuItem);
                break;
        }
        return processed;
    }
}
