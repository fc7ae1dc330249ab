package com.ralsalio.android.rider.ride.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.ralsalio.android.common.R;
import com.ralsalio.android.common.widget.RidersCountPictogramWidget;

/**
 * Minus and plus buttons around a pictogram of the riders. The count stays between 1 and the
 * maximum, and every change is reported to the listener.
 */
public class RidersCountWidget extends LinearLayout {

    public interface OnRidersCountChanged {
        void onRidersCountChanged(int riders);
    }

    View decreaseButton;
    View increaseButton;
    RidersCountPictogramWidget pictogramWidget;

    int ridersCount = 1;
    int maxNumberOfRiders = 1;

    @Nullable OnRidersCountChanged ridersCountChangedListener;

    public RidersCountWidget(Context context) {
        super(context);
        initViews(context);
    }

    public RidersCountWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RidersCountWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.widget_riders_count, this);

        pictogramWidget = (RidersCountPictogramWidget) findViewById(R.id.widget_ridersCountPictogram);
        decreaseButton = findViewById(R.id.button_decreaseRiders);
        decreaseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setRidersCount(ridersCount - 1);
            }
        });
        increaseButton = findViewById(R.id.button_increaseRiders);
        increaseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setRidersCount(ridersCount + 1);
            }
        });

        updateViews();
    }

    /**
     * A maximum below 1 is taken as 1. A count above the new maximum is lowered to it, without
     * notifying the listener.
     */
    public void setMaxNumberOfRiders(int maxNumberOfRiders) {
        this.maxNumberOfRiders = Math.max(1, maxNumberOfRiders);
        ridersCount = Math.min(ridersCount, this.maxNumberOfRiders);
        updateViews();
    }

    public int getRidersCount() {
        return ridersCount;
    }

    /**
     * Back to one rider; the listener is notified even if the count was already 1.
     */
    public void resetRidersCount() {
        ridersCount = 1;
        updateViews();
        notifyRidersCountChanged();
    }

    public void setOnRidersCountChangedListener(@Nullable OnRidersCountChanged listener) {
        this.ridersCountChangedListener = listener;
    }

    /**
     * Values outside 1..max are ignored.
     */
    final void setRidersCount(int count) {
        if (count >= 1 && count <= maxNumberOfRiders && count != ridersCount) {
            ridersCount = count;
            updateViews();
            notifyRidersCountChanged();
        }
    }

    private void updateViews() {
        // Filled icons for the riders, grey ones for the free seats.
        pictogramWidget.setCounts(ridersCount, maxNumberOfRiders);
        decreaseButton.setEnabled(ridersCount > 1);
        increaseButton.setEnabled(ridersCount < maxNumberOfRiders);
    }

    private void notifyRidersCountChanged() {
        if (ridersCountChangedListener != null) {
            ridersCountChangedListener.onRidersCountChanged(ridersCount);
        }
    }
}
