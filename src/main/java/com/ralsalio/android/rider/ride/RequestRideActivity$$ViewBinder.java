/*
 * Looks up the five views of the ride request screen in the given source and stores each one in
 * the matching field of the activity; unbind clears all five fields again.
 */
package com.ralsalio.android.rider.ride;

import android.view.View;

import butterknife.ButterKnife;

import com.ralsalio.android.common.R;

public class RequestRideActivity$$ViewBinder<T extends RequestRideActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from the layout and quotes the field
    // description in its message, so a layout that lacks any of these ids fails at bind time and
    // never leaves a null field behind.
    view = finder.findRequiredView(source, R.id.appBarLayout, "field 'mAppBarLayout'");
    target.mAppBarLayout = finder.castView(view, R.id.appBarLayout, "field 'mAppBarLayout'");
    view = finder.findRequiredView(source, R.id.collapsingToolbarLayout, "field 'mCollapsingToolbarLayout'");
    target.mCollapsingToolbarLayout = finder.castView(view, R.id.collapsingToolbarLayout, "field 'mCollapsingToolbarLayout'");
    view = finder.findRequiredView(source, R.id.viewGroupMapContainer, "field 'mViewGroupMapContainer'");
    target.mViewGroupMapContainer = finder.castView(view, R.id.viewGroupMapContainer, "field 'mViewGroupMapContainer'");
    view = finder.findRequiredView(source, R.id.textViewSubtitle, "field 'mTextViewSubtitle'");
    target.mTextViewSubtitle = finder.castView(view, R.id.textViewSubtitle, "field 'mTextViewSubtitle'");
    view = finder.findRequiredView(source, R.id.viewPager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.viewPager, "field 'mViewPager'");
  }

  @Override public void unbind(T target) {
    // Every bound view is nulled, so the activity keeps no view references after unbind.
    target.mAppBarLayout = null;
    target.mCollapsingToolbarLayout = null;
    target.mViewGroupMapContainer = null;
    target.mTextViewSubtitle = null;
    target.mViewPager = null;
  }
}
