/*
 * Connects RideDetailsActivity's annotated view fields to the views in its inflated layout, and
 * wires the cancel button's click to onCancelReservation. bind looks up each required view by id
 * through the Finder, casts it to the field's type and stores it on the target. unbind later
 * clears the same fields.
 */
package com.ralsalio.android.rider.ride;

import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralsalio.android.common.R;
import com.ralsalio.android.common.widget.ControllableAppBarLayout;
import com.ralsalio.android.common.widget.RideHighlightView;

// Generated code from Butter Knife. Do not modify!
public class RideDetailsActivity$$ViewBinder<T extends RideDetailsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs when ButterKnife.bind(this) is called in onCreate after setContentView. Each lookup must
   * find its id in source. The quoted description names the field or method in the error raised
   * when a view is missing or has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.appBarLayout, "field 'mAppBarLayout'");
    target.mAppBarLayout = finder.castView(view, R.id.appBarLayout, "field 'mAppBarLayout'");
    view = finder.findRequiredView(source, R.id.collapsingToolbarLayout, "field 'mCollapsingToolbarLayout'");
    target.mCollapsingToolbarLayout = finder.castView(view, R.id.collapsingToolbarLayout, "field 'mCollapsingToolbarLayout'");
    view = finder.findRequiredView(source, R.id.rideHighlight, "field 'mRideHighlightView'");
    target.mRideHighlightView = finder.castView(view, R.id.rideHighlight, "field 'mRideHighlightView'");
    view = finder.findRequiredView(source, R.id.mapContainer, "field 'mViewGroupMapContainer'");
    target.mViewGroupMapContainer = finder.castView(view, R.id.mapContainer, "field 'mViewGroupMapContainer'");
    view = finder.findRequiredView(source, R.id.options, "field 'mViewGroupOptions'");
    target.mViewGroupOptions = finder.castView(view, R.id.options, "field 'mViewGroupOptions'");
    view = finder.findRequiredView(source, R.id.profilePic, "field 'mImageViewProfilePhoto'");
    target.mImageViewProfilePhoto = finder.castView(view, R.id.profilePic, "field 'mImageViewProfilePhoto'");
    view = finder.findRequiredView(source, R.id.rideTier, "field 'mTextViewRideTier'");
    target.mTextViewRideTier = finder.castView(view, R.id.rideTier, "field 'mTextViewRideTier'");
    view = finder.findRequiredView(source, R.id.driverName, "field 'mTextViewDriverName'");
    target.mTextViewDriverName = finder.castView(view, R.id.driverName, "field 'mTextViewDriverName'");
    view = finder.findRequiredView(source, R.id.driverRating, "field 'mTextViewDriverRating'");
    target.mTextViewDriverRating = finder.castView(view, R.id.driverRating, "field 'mTextViewDriverRating'");
    // The cancel view is looked up only to attach its listener and is never stored on the target,
    // so unbind has nothing of it to clear.
    view = finder.findRequiredView(source, R.id.cancel, "method 'onCancelReservation'");
    // The debouncing listener drops clicks that arrive in quick succession, so a double tap opens
    // one confirmation dialog instead of two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onCancelReservation();
      }
    });
  }

  /**
   * Nulls the nine fields set in bind so the activity stops holding its views. The click listener
   * stays on the cancel view.
   */
  @Override public void unbind(T target) {
    target.mAppBarLayout = null;
    target.mCollapsingToolbarLayout = null;
    target.mRideHighlightView = null;
    target.mViewGroupMapContainer = null;
    target.mViewGroupOptions = null;
    target.mImageViewProfilePhoto = null;
    target.mTextViewRideTier = null;
    target.mTextViewDriverName = null;
    target.mTextViewDriverRating = null;
  }
}
