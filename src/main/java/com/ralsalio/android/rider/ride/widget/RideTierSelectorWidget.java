/*
 * A tier picker for a region's available ride tiers. It shows one weight-1 title per tier above a
 * seek bar with a 0..100 range. setRideTiers rebuilds the titles and the index map, then selects
 * the first tier. Drags, title taps and snapping on release all move the seek bar, and its
 * progress callback maps progress to a tier, recolors the thumb and titles, and reports tier
 * changes. getProgressForTier and getTierAtProgress convert between tier index and progress, and
 * both rely on tierIndexMap and tierCount matching rideTiers.
 */
package com.ralsalio.android.rider.ride.widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralsalio.android.common.R;
import com.ralsalio.android.common.model.Region;
import com.ralsalio.android.common.model.RideTier;

import icepick.Icepick;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class RideTierSelectorWidget extends LinearLayout {

    /**
     * Last region applied by setRideTiers; it is compared by id to skip redundant rebuilds.
     */
    Region region;
    List<RideTier> rideTiers;
    /**
     * Cached size of rideTiers. buildTierTitles and both progress conversions loop up to it.
     */
    int tierCount;
    List<TextView> tierTitleViews;
    /**
     * Maps each tier to its position in rideTiers. It is rebuilt together with tierTitleViews, so
     * an index found here also indexes the title views.
     */
    HashMap<RideTier, Integer> tierIndexMap;
    RideTier currentTier;
    /**
     * Mutated copy of the thumb drawable, so tinting it does not affect other uses of the same
     * resource.
     */
    Drawable thumbDrawable;

    /**
     * currentTier is only updated while this listener is set; see setCurrentTier.
     */
    OnRideTierChanged rideTierChangedListener;

    @Bind(R.id.text_no_tiers) TextView mTextViewNoRideTiers;

    @Bind(R.id.view_group_tier_titles) LinearLayout mViewGroupTierTitles;

    @Bind(R.id.seek_bar) SeekBar mSeekBar;

    public RideTierSelectorWidget(Context context) {
        super(context);
        init(context, null);
    }

    @Override public Parcelable onSaveInstanceState() {
        return Icepick.saveInstanceState(this, super.onSaveInstanceState());
    }

    @Override public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(Icepick.restoreInstanceState(this, state));
    }

    /**
     * The attrs parameter is unused, and the only constructor passes null.
     */
    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.widget_ride_tier_selector, this);

        ButterKnife.bind(this);

        initSeekBar();
    }

    private void initSeekBar() {
        thumbDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_radio_button_checked_black_24dp);
        assert thumbDrawable != null;
        thumbDrawable.mutate();

        mSeekBar.setThumb(thumbDrawable);
        // A maximum of 100 is the scale that getProgressForTier divides between tiers.
        mSeekBar.setMax(100);
        mSeekBar.setProgress(0);

        mSeekBar.setOnSeekBarChangeListener(new RideTierSeekBarListener(this));
    }

    /* package */ void onSeekProgressChanged(final int progress, final boolean fromUser) {
        // Colors follow every progress change, while setCurrentTier reports only when the tier
        // code differs from the current one.
        final RideTier tier = getTierAtProgress(progress);
        updateTierColors(tier);
        setCurrentTier(tier);
    }

    /* package */ final void snapSeekBar() {
        // Moves the thumb to the position of whichever tier the released progress falls in. With 3
        // tiers, a release at 40 maps to the second tier and snaps to 50.
        final RideTier tier = getTierAtProgress(mSeekBar.getProgress());
        mSeekBar.setProgress(getProgressForTier(tier));
    }

    private void setCurrentTier(RideTier tier) {
        if (rideTierChangedListener != null) {
            // Tiers are compared by code, not identity, so a progress change inside the same
            // tier's range sends no repeat callback.
            if (currentTier == null || !TextUtils.equals(currentTier.getCode(), tier.getCode())) {
                currentTier = tier;
                rideTierChangedListener.onRideTierChanged(tier);
            }
        }
    }

    private void updateTierColors(RideTier tier) {
        final int tierColor = tier.getColor();
        thumbDrawable.setColorFilter(tierColor, PorterDuff.Mode.SRC_ATOP);

        // Unboxing this lookup requires that tier came from the current rideTiers, since
        // tierIndexMap is rebuilt with them.
        final int tierIndex = tierIndexMap.get(tier);
        final int defaultTextColor = ContextCompat.getColor(getContext(), android.R.color.black);
        for (int i = 0; i < tierCount; i++) {
            int color = i == tierIndex ? tierColor : defaultTextColor;
            tierTitleViews.get(i).setTextColor(color);
        }
    }

    /**
     * The rebuild runs when one region is null and the other is not, or when both exist with
     * different ids. It is skipped when both are null or when the ids match.
     */
    public void setRideTiers(Region region) {
        if ((this.region == null || region == null
                || !TextUtils.equals(this.region.getId(), region.getId()))
                && (this.region != null || region != null)) {
            this.region = region;

            if (this.region == null) {
                rideTiers = Collections.emptyList();
            } else {
                rideTiers = this.region.getAvailableTier();
            }
            // With no region, the tier list is empty and only the "no tiers" text is shown.
            tierCount = rideTiers.size();

            if (rideTiers.isEmpty()) {
                mTextViewNoRideTiers.setVisibility(View.VISIBLE);
                mSeekBar.setVisibility(View.GONE);
                mViewGroupTierTitles.setVisibility(View.GONE);
            } else {
                mTextViewNoRideTiers.setVisibility(View.GONE);
                mSeekBar.setVisibility(View.VISIBLE);
                mViewGroupTierTitles.setVisibility(View.VISIBLE);
            }

            // Titles and the index map must be rebuilt before the first tier is colored or
            // positioned, because both steps look up tierIndexMap.
            buildTierTitles();

            // Update to initial values
            if (!rideTiers.isEmpty()) {
                // Colors and reports the first tier, and moves the thumb onto it.
                RideTier firstTier = rideTiers.get(0);
                updateTierColors(firstTier);
                setCurrentTier(firstTier);
                mSeekBar.setProgress(getProgressForTier(firstTier));
            }
        }
    }

    /**
     * Clears the old titles and rebuilds the title list and index map in rideTiers order, so title
     * i, map value i and rideTiers index i all refer to the same tier.
     */
    private void buildTierTitles() {
        tierTitleViews = new LinkedList<>();
        tierIndexMap = new HashMap<>();
        mViewGroupTierTitles.removeAllViews();

        for (int i = 0; i < tierCount; i++) {
            RideTier tier = rideTiers.get(i);
            final int tierTitleGravity;
            // The first title aligns to the start and the last to the end; middle titles are
            // centered. With a single tier, index 0 takes the START branch.
            if (i == 0) {
                tierTitleGravity = Gravity.START;
            } else if (i == tierCount - 1) {
                tierTitleGravity = Gravity.END;
            } else {
                tierTitleGravity = Gravity.CENTER;
            }
            TextView tierTextView = createTierTitle(tier, tierTitleGravity);
            mViewGroupTierTitles.addView(tierTextView);
            tierTitleViews.add(tierTextView);
            tierIndexMap.put(tier, i);
        }

        updateSeekBarMargins();
    }

    /**
     * The titles have equal weight, so each takes one segment of the width. Insetting the seek bar
     * by half a segment minus the thumb radius puts its ends under the first and last title
     * centers. For example, with a 1080px display width, 3 tiers and a 12px radius: the segment is
     * 360, half is 180, and the margin is 168. This uses the full display width, not the widget's
     * own width.
     */
    private void updateSeekBarMargins() {
        if (tierCount >= 2) {
            WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            final int segmentWidth = size.x / tierCount;
            final int halfSegmentWidth = segmentWidth / 2;
            final int thumbRadius = getContext().getResources().getDimensionPixelOffset(R.dimen.ride_tier_thumb_radius);
            final int margin = halfSegmentWidth - thumbRadius;

            LayoutParams seekBarLayoutParams = (LayoutParams)mSeekBar.getLayoutParams();
            seekBarLayoutParams.setMargins(margin,
                                           seekBarLayoutParams.topMargin,
                                           margin, seekBarLayoutParams.bottomMargin);

            mSeekBar.setLayoutParams(seekBarLayoutParams);
        }
    }

    /**
     * Each title takes an equal share of the row through weight 1 with zero width.
     */
    private TextView createTierTitle(RideTier tier, final int tierTitleGravity) {
        final TextView textView = new TextView(getContext());
        textView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // The view id comes from the hash code of the tier's id.
        textView.setId(tier.getId().hashCode());
        // The tier is stored in the tag so RideTierTitleClickListener can recover it on click.
        textView.setTag(tier);
        textView.setGravity(Gravity.CENTER);
        textView.setAllCaps(true);
        textView.setText(tier.getName());
        textView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
        textView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Gotham-Book.otf"), Typeface.NORMAL);
        textView.setOnClickListener(new RideTierTitleClickListener(this));

        return textView;
    }

    /* package */ final int getProgressForTier(RideTier tier) {
        // Maps an index to an evenly spaced position. With max 100 and 4 tiers, 100/3 is 33,
        // giving 0, 33, 66, and the last tier is pinned to 100. With 3 tiers the positions are 0,
        // 50, 100.
        final int tierIndex = tierIndexMap.get(tier);
        final int progress;
        if (tierCount == 1) {
            // A single tier sits in the middle of the bar, at 50.
            progress = mSeekBar.getMax() / 2;
        } else {
            final int lastIndex = tierCount - 1;

            if (tierIndex == 0) {
                progress = 0;
            } else if (tierIndex > 0 && tierIndex <= lastIndex - 1) {
                // Integer division truncates the step, which is why the last tier is handled
                // separately at the exact maximum.
                progress = tierIndex * (mSeekBar.getMax() / (tierCount - 1));
            } else {
                progress = mSeekBar.getMax();
            }
        }
        return progress;
    }

    /**
     * A tier matches when progress lies in (position - d, position + d], with d half the second
     * tier's position. For 3 tiers at 0, 50, 100, d is 25, so 25 gives the first tier, 26 the
     * second and 76 the third; for 4 tiers at 0, 33, 66, 100, d is 16.5, so 50 gives the third.
     * When nothing matches, the last tier is used.
     */
    private RideTier getTierAtProgress(final int progress) {
        final RideTier result;

        if (tierCount == 1) {
            result = rideTiers.get(0);
        } else {
            final int[] progresses = new int[tierCount];

            for (int i = 0; i < tierCount; i++) {
                progresses[i] = getProgressForTier(rideTiers.get(i));
            }

            final float maxDiff = progresses[1] / 2f;

            boolean found = false;
            int i = 0;
            // Loops until the first matching range. Because i is incremented after the check, the
            // match is at i - 1.
            while (!found && i < tierCount) {
                final int tierProgress = progresses[i];
                final float leftBound = tierProgress - maxDiff;
                final float rightBound = tierProgress + maxDiff;

                if (progress > leftBound && progress <= rightBound) {
                    found = true;
                }

                i++;
            }

            if (found) {
                result = rideTiers.get(i - 1);
            } else {
                // Default to last option
                result = rideTiers.get(tierCount - 1);
            }
        }

        return result;
    }

    public RideTier getCurrentRideTier() {
        return currentTier;
    }

    /**
     * Pass null to stop both callbacks and the updating of currentTier.
     */
    public void setOnRideTierChangedListener(final OnRideTierChanged listener) {
        this.rideTierChangedListener = listener;
    }

    public interface OnRideTierChanged {
        void onRideTierChanged(RideTier rideTier);
    }

    /* package */ static abstract class OnSeekBarChangeListenerAdapter implements SeekBar.OnSeekBarChangeListener {
        @Override public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) { /* no-op */ }
        @Override public void onStartTrackingTouch(final SeekBar seekBar) { /* no-op */ }
        @Override public void onStopTrackingTouch(final SeekBar seekBar) { /* no-op */ }
    }
}
