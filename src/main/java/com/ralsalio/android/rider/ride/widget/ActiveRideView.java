/*
 * Inflates view_active_ride into a vertical panel on a white background and caches its child views
 * once. setRideState then fills those views from an ActiveRideState. The slide button's listener
 * and reset are passed straight through to the SlideButton, so the panel keeps no state of its own
 * beyond the cached views. The driver photo is loaded through Glide into a circular target.
 */
package com.ralsalio.android.rider.ride.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralsalio.android.common.R;
import com.ralsalio.android.common.helper.CircularImageViewGlideTarget;
import com.ralsalio.android.common.model.Driver;
import com.ralsalio.android.common.model.Ride;
import com.ralsalio.android.common.widget.SlideButton;
import com.ralsalio.android.rider.model.ActiveRideState;

/**
 * Panel of the active ride: the driver, the ride's state, tier and destination, and a slide
 * button to cancel the ride.
 */
public class ActiveRideView extends LinearLayout {

    /**
     * Set by initViews, which every constructor calls, so they are filled before any public method
     * runs.
     */
    ImageView driverPhotoView;
    TextView driverNameTextView;
    TextView rideStateTextView;
    TextView rideTierTextView;
    TextView destinationTextView;
    SlideButton slideButton;

    public ActiveRideView(Context context) {
        super(context);
        initViews(context);
    }

    public ActiveRideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ActiveRideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * inflate attaches the layout to this view, so findViewById searches the inflated children. A
     * layout that holds another view type under one of these ids fails the cast at construction.
     */
    private void initViews(Context context) {
        setOrientation(VERTICAL);
        setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
        inflate(context, R.layout.view_active_ride, this);

        driverPhotoView = (ImageView) findViewById(R.id.imageView_driverPhoto);
        driverNameTextView = (TextView) findViewById(R.id.textView_driverName);
        rideStateTextView = (TextView) findViewById(R.id.textView_rideState);
        rideTierTextView = (TextView) findViewById(R.id.textView_rideTier);
        destinationTextView = (TextView) findViewById(R.id.textView_destination);
        slideButton = (SlideButton) findViewById(R.id.slideButton_cancelRide);
        slideButton.setText(R.string.label_slideToCancelRide);
    }

    /**
     * The panel keeps no copy of the listener. Setting a new one replaces whatever the slide
     * button held.
     */
    public void setOnSlideListener(SlideButton.OnSlideListener listener) {
        slideButton.setOnSlideListener(listener);
    }

    /**
     * Puts the slide button back, e.g. after a failed cancellation.
     */
    public void reset() {
        slideButton.reset();
    }

    /**
     * Missing driver, tier or destination leave their views empty.
     */
    public void setRideState(ActiveRideState activeRideState) {
        // A null driver, or one without a full name, clears the name text. A null driver also
        // makes setDriverPhoto load the blank profile picture.
        Driver driver = activeRideState.getDriverInfo();
        driverNameTextView.setText(driver != null && driver.getFullName() != null
                ? driver.getFullName().getFormatted() : null);
        setDriverPhoto(driver != null ? driver.getProfilePic() : null);

        // Unlike the driver, the ride info is not checked. A state without ride info throws a
        // NullPointerException at getState.
        Ride ride = activeRideState.getRideInfo();
        rideStateTextView.setText(getStateText(ride.getState()));
        // The tier colour is applied only together with a tier. When there is no tier the text is
        // cleared and the previous text colour is left as it was.
        if (ride.getRideTier() != null) {
            rideTierTextView.setText(ride.getRideTier().getName());
            rideTierTextView.setTextColor(ride.getRideTier().getColor());
        } else {
            rideTierTextView.setText(null);
        }
        destinationTextView.setText(ride.getDestination() != null ? ride.getDestination().getDisplayName() : null);
    }

    /**
     * States as the ride screen uses them: 1–3 driver on the way (2 arrived), 4–5 started, 9
     * ended. Any other state shows no text.
     */
    private String getStateText(int state) {
        // For example, state 3 shows the same title as state 1. States 6, 7 and 8 fall to default
        // and blank the text.
        switch (state) {
            case 1:
            case 3:
                return getResources().getString(R.string.driver_omw_title);
            case 2:
                return getResources().getString(R.string.driver_arrived_title);
            case 4:
            case 5:
                return getResources().getString(R.string.ride_started_title);
            case 9:
                return getResources().getString(R.string.ride_ended_title);
            default:
                return "";
        }
    }

    /**
     * A null or empty URL falls back to the blank_profile drawable.
     */
    private void setDriverPhoto(String photoUrl) {
        // This one pixel size is used for both sides. override plus centerCrop then yields a
        // square bitmap, which CircularImageViewGlideTarget places into driverPhotoView.
        int size = getResources().getDimensionPixelSize(R.dimen.item_profilePhotoSize);

        (!TextUtils.isEmpty(photoUrl) ? Glide.with(getContext()).load(photoUrl)
                : Glide.with(getContext()).load(R.drawable.blank_profile)).asBitmap()
                .override(size, size).centerCrop()
                .into(new CircularImageViewGlideTarget(driverPhotoView));
    }
}
