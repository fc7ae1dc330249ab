/*
 * Wires the welcome screen to its activity. It finds the background video view and stores it in
 * the target's field, then gives the sign-in button, sign-up button and terms text debounced click
 * listeners that call the matching target methods. If a required view is missing from the layout,
 * the finder throws, using the quoted description to name the field or method.
 */
package com.ralsalio.android.rider.auth;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralsalio.android.common.R;

public class WelcomeActivity$$ViewBinder<T extends com.ralsalio.android.rider.auth.WelcomeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.videoview_background, "field 'mVideoView'");
    target.mVideoView = finder.castView(view, R.id.videoview_background, "field 'mVideoView'");
    view = finder.findRequiredView(source, R.id.button_signIn, "method 'onSignInTap'");
    // The debouncing listener drops taps that come in quick succession, so one fast double tap
    // cannot open the same screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onSignInTap();
      }
    });
    view = finder.findRequiredView(source, R.id.button_signUp, "method 'onSignUpTap'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onSignUpTap();
      }
    });
    view = finder.findRequiredView(source, R.id.textView_termsAndConditions, "method 'onTermsAndConditionsTap'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onTermsAndConditionsTap();
      }
    });
  }

  /**
   * Only the video field is cleared here, while the click listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.mVideoView = null;
  }
}
