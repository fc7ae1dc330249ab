/*
 * Lays out a horizontal row of person icons: the first filledCount are tinted black and the rest,
 * up to totalCount, take the divider colour. setCounts stores both counts and rebuilds every icon
 * from scratch. The two counts are the only state, and Icepick's @State fields save and restore
 * them so the row can be rebuilt after a restore.
 */
package com.ralsalio.android.common.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralsalio.android.common.R;

import icepick.Icepick;
import icepick.State;

/**
 * A widget that shows the number of expected riders using a person icon pictogram.
 */
public class RidersCountPictogramWidget extends LinearLayout {

    /**
     * Number of icons drawn filled; any value at or above totalCount makes every icon filled.
     */
    @State
    int filledCount;
    /**
     * Number of icons in the row; zero or a negative value leaves the row empty.
     */
    @State
    int totalCount;

    public RidersCountPictogramWidget(Context context) {
        super(context);
        initView(context, null);
    }

    public RidersCountPictogramWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public RidersCountPictogramWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RidersCountPictogramWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return Icepick.saveInstanceState(this, super.onSaveInstanceState());
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(Icepick.restoreInstanceState(this, state));

        // manually rebuild icons from saved counts
        rebuildPictograms();
    }

    private void initView(Context context, AttributeSet attrs) {
        // Forces a left-to-right row even when the attributes passed to the superclass constructor
        // set another orientation.
        setOrientation(HORIZONTAL);
    }

    public void setCounts(int filled, int total) {
        filledCount = filled;
        totalCount = total;

        rebuildPictograms();
    }

    /**
     * Shows the given number of riders, all of them filled.
     */
    public void setRiders(int count) {
        setCounts(count, count);
    }

    private void rebuildPictograms() {
        // Clearing first keeps the row in step with totalCount instead of appending to it; for
        // setCounts(2, 4) the loop adds icons 0 and 1 filled and icons 2 and 3 unfilled.
        removeAllViews();
        for (int i = 0; i < totalCount; i++) {
            addView(createPictogram(i < filledCount));
        }
    }

    /**
     * When filled is true the icon is drawn black, otherwise in dividerDark.
     */
    private ImageView createPictogram(boolean filled) {
        Context context = getContext();
        ImageView imageView = new ImageView(context);
        // Each icon wraps its drawable's own size, so the row's width grows with the count.
        imageView.setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_wc_male_black_36dp);
        // When the drawable cannot be loaded, the empty ImageView is still returned, so the row
        // still holds totalCount views.
        if (drawable != null) {
            // don't mess with shared state of the drawable resource
            drawable.mutate();

            // color based on the status
            int color = filled
                    ? ContextCompat.getColor(context, android.R.color.black)
                    : ContextCompat.getColor(context, R.color.dividerDark);

            // SRC_ATOP paints the colour only where the icon is opaque, so the person silhouette
            // is kept.
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            imageView.setImageDrawable(drawable);
        }

        return imageView;
    }
}
