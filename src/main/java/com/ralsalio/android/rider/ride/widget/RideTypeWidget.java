/*
 * A card holding two mutually exclusive labels, private and shared, that select a ride type
 * string. Tapping a label, or calling setSelectedRideType, marks that label selected (disabled,
 * white text), marks the other enabled in black, stores the type, and notifies the listener. While
 * the type is locked, taps report the locked type instead of changing it. The selected type is
 * saved and restored through Icepick.
 */
package com.ralsalio.android.rider.ride.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralsalio.android.common.R;

import icepick.Icepick;
import icepick.State;

public class RideTypeWidget extends CardView {

    /**
     * A non-null value means the type is locked. It holds the type that was selected when
     * lockRideType ran.
     */
    @Nullable String lockedRideType;
    /**
     * Saved by Icepick. After construction it is always "private" or "shared", because init
     * selects shared.
     */
    @State String selectedRideType;

    @Bind(R.id.text_private) TextView mTextViewPrivate;

    @Bind(R.id.text_shared) TextView mTextViewShared;

    @Nullable OnRideTypeChangedListener rideTypeChangedListener;

    public RideTypeWidget(Context context) {
        super(context);
        init(context, null);
    }

    public RideTypeWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RideTypeWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override public Parcelable onSaveInstanceState() {
        return Icepick.saveInstanceState(this, super.onSaveInstanceState());
    }

    @Override public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(Icepick.restoreInstanceState(this, state));
        // Trigger view update: the views still show the type of init, so the restored type is
        // selected again from none.
        final String restoredRideType = selectedRideType;
        selectedRideType = null;
        setSelectedRideType(restoredRideType);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.widget_ride_type, this);

        ButterKnife.bind(this);

        // Selects "shared" as the starting type. No listener can be set yet, so nothing is
        // notified.
        onSharedTap(this);

        final Resources res = getResources();
        final int rideTypeHorizPadding = res.getDimensionPixelSize(R.dimen.ride_highlight_padding);
        final int rideTypeVertPadding = res.getDimensionPixelSize(R.dimen.ride_tier_thumb_radius);
        setContentPadding(rideTypeHorizPadding, rideTypeVertPadding, rideTypeHorizPadding, rideTypeVertPadding);
    }

    @OnClick(R.id.text_private)
    /* package */ void onPrivateTap(View view) {
        // While locked, a tap does not change the selection; the listener receives the locked type
        // instead.
        if (isRideTypeLocked()) {
            notifyLockedRideType();
        } else if (!"private".equals(selectedRideType)) {
            // Disabling the selected label blocks tapping it again, and white text marks it as the
            // selection.
            mTextViewPrivate.setEnabled(false);
            mTextViewPrivate.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));

            mTextViewShared.setEnabled(true);
            mTextViewShared.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));

            selectedRideType = "private";
            notifyRideTypeChanged();
        }
    }

    @OnClick(R.id.text_shared)
    /* package */ void onSharedTap(View view) {
        if (isRideTypeLocked()) {
            notifyLockedRideType();
        } else if (!"shared".equals(selectedRideType)) {
            mTextViewPrivate.setEnabled(true);
            mTextViewPrivate.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));

            mTextViewShared.setEnabled(false);
            mTextViewShared.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));

            selectedRideType = "shared";
            notifyRideTypeChanged();
        }
    }

    private void notifyRideTypeChanged() {
        if (rideTypeChangedListener != null) {
            rideTypeChangedListener.onRideTypeChanged(selectedRideType);
        }
    }

    private void notifyLockedRideType() {
        if (rideTypeChangedListener != null) {
            rideTypeChangedListener.onRideTypeLocked(lockedRideType);
        }
    }

    public void setSelectedRideType(String rideType) {
        // Null, unchanged or locked requests are ignored silently, with no locked callback, unlike
        // a tap.
        if (!isRideTypeLocked() && rideType != null && !rideType.equals(selectedRideType)) {
            switch (rideType) {
                case "private":
                    onPrivateTap(this);
                    break;
                case "shared":
                    onSharedTap(this);
                    break;
                default:
                    // Only "private" and "shared" are accepted; any other non-null value throws.
                    throw new RuntimeException("Invalid ride type.");
            }
        }
    }

    /**
     * Locks whatever is selected at call time, so later taps report this value through
     * onRideTypeLocked.
     */
    public void lockRideType() {
        this.lockedRideType = this.selectedRideType;
    }

    public void unlockRideType() {
        this.lockedRideType = null;
    }

    public boolean isRideTypeLocked() {
        return this.lockedRideType != null;
    }

    public String getSelectedRideType() {
        return this.selectedRideType;
    }

    public void setOnRideTypeChangedListener(OnRideTypeChangedListener listener) {
        this.rideTypeChangedListener = listener;
    }

    public interface OnRideTypeChangedListener {
        void onRideTypeChanged(String type);

        void onRideTypeLocked(String lockedType);
    }
}
