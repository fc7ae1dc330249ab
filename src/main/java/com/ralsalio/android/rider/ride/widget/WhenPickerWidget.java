package com.ralsalio.android.rider.ride.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ralsalio.android.common.R;
import com.ralsalio.android.common.widget.DivvyDateTimePicker;

import java.util.Date;

/**
 * Shows "now" for an immediate booking and a day and time picker for a scheduled one.
 */
public class WhenPickerWidget extends FrameLayout {

    View nowView;
    DivvyDateTimePicker dateTimePicker;

    String bookingType;

    public WhenPickerWidget(Context context) {
        super(context);
        initViews(context);
    }

    public WhenPickerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public WhenPickerWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.widget_when_picker, this);
        nowView = findViewById(R.id.textView_now);
        dateTimePicker = (DivvyDateTimePicker) findViewById(R.id.widget_dateTimePicker);

        setBookingType("immediate");
    }

    /**
     * "scheduled" shows the picker; any other value is taken as "immediate".
     */
    public void setBookingType(String bookingType) {
        this.bookingType = bookingType;
        boolean scheduled = "scheduled".equals(bookingType);
        nowView.setVisibility(scheduled ? GONE : VISIBLE);
        dateTimePicker.setVisibility(scheduled ? VISIBLE : GONE);
    }

    /**
     * The picked day and time when scheduled, otherwise the current time. The picker has a
     * selection only once it has been laid out.
     */
    public Date getSelectedDate() {
        return "scheduled".equals(bookingType) ? dateTimePicker.getSelectedDate() : new Date();
    }
}
