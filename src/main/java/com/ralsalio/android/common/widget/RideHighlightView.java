/*
 * Summarises one ride in a vertical layout: pickup and destination addresses, whether it is
 * private, the rider count against the tier's capacity, when it happens, its extra requests and
 * its price. bindRide fills every child from a Ride and a price range. The other setters change
 * only the price area or lock the extra-request editor. Children are looked up once, after the
 * layout is inflated into this view.
 */
package com.ralsalio.android.common.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsalio.android.common.R;
import com.ralsalio.android.common.helper.DateHelper;
import com.ralsalio.android.common.model.Ride;

public class RideHighlightView extends LinearLayout {

    private TextView fromView;
    private TextView toView;
    private TextView whenView;
    private ImageView privateIcon;
    private RidersCountPictogramWidget ridersCountWidget;
    private RideAdditionalInfoWidget additionalInfoWidget;
    private View additionalInfoContainer;
    private RidePriceWidget priceWidget;
    private TextView priceTitleView;

    public RideHighlightView(Context context) {
        super(context);
        initViews(context);
    }

    public RideHighlightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RideHighlightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RideHighlightView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        this.setOrientation(VERTICAL);
        inflate(context, R.layout.widget_ride_highlight, this);
        this.fromView = (TextView) this.findViewById(R.id.textView_from);
        this.toView = (TextView) this.findViewById(R.id.textView_to);
        this.whenView = (TextView) this.findViewById(R.id.textView_when);
        this.privateIcon = (ImageView) this.findViewById(R.id.imageView_private);
        this.ridersCountWidget = (RidersCountPictogramWidget)
                this.findViewById(R.id.widget_ridersCountPictogram);
        this.additionalInfoContainer = this.findViewById(R.id.viewGroup_additionalInfo);
        this.additionalInfoWidget = (RideAdditionalInfoWidget)
                this.findViewById(R.id.widget_rideAdditionalInfo);
        this.priceWidget = (RidePriceWidget) this.findViewById(R.id.widget_ridePrice);
        this.priceTitleView = (TextView) this.findViewById(R.id.textView_priceTitle);
    }

    public void setRide(Ride ride) {
        // Passing 0 as the lower bound makes the price area show its waiting state.
        bindRide(ride, 0.0f, 0.0f);
    }

    public void bindRide(Ride ride, float lowerRange, float upperRange) {
        this.fromView.setText(ride.getPickupLocation().getAddress());
        this.toView.setText(ride.getDestination().getAddress());
        // Only the ride type "private" shows the check icon; any other value, including null,
        // shows the cancel icon.
        this.privateIcon.setImageResource("private".equals(ride.getRideType())
                ? R.drawable.ic_check_circle_black_36dp
                : R.drawable.ic_cancel_black_36dp);
        int maxRiders = ride.getRideTier().getMaximumCapacity();
        ridersCountWidget.setCounts(ride.getNumberOfRiders(), maxRiders);
        // An immediate booking that has not ended shows the label_soon string in bold upper case;
        // a scheduled or ended ride shows its booking time, formatted as HTML by DateHelper.
        Spanned whenText = "immediate".equals(ride.getBookingType()) && !ride.isEnded()
                ? Html.fromHtml("<b>" + getContext().getString(R.string.label_soon).toUpperCase() + "</b>")
                : Html.fromHtml(DateHelper.formatDateTimeHtml(getContext(), ride.getBookingTime()));
        this.whenView.setText(whenText);
        additionalInfoWidget.setAdditionalInfo(ride.getAdditionalInfo());

        // A lower bound of exactly 0 means no price yet: (12.5, 18.0) shows that range, while (0,
        // 18.0) shows the waiting state and ignores the upper bound.
        if (lowerRange == 0.0f) {
            priceWidget.showWaiting();
        } else {
            priceWidget.updatePrices(lowerRange, upperRange);
        }
    }

    public void setPrice(float price) {
        // A single price goes to the price widget as a range with an upper bound of 0.
        this.setPriceRange(price, 0.0f);
    }

    public void setPriceRange(float lowerRange, float upperRange) {
        priceWidget.updatePrices(lowerRange, upperRange);
    }

    public void setPricesTitle(String title) {
        this.priceTitleView.setText(title);
    }

    public void setPriceDetails(
            float total, String totalNotice, String lowerRangeTitle,
            float lowerRange, String lowerRangeNotice) {
        priceWidget.setPriceDetails(
                total, totalNotice, lowerRangeTitle,
                lowerRange, lowerRangeNotice);
    }

    /**
     * Enabled maps to not frozen, so passing false locks the switch, buttons and note of the
     * extra-request editor.
     */
    public void setAdditionalInfoEnabled(boolean enable) {
        additionalInfoWidget.setFrozen(!enable);
    }
}
