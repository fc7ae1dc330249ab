/*
 * Connects ReferralActivity to its layout: bind stores the referral code text view found by id and
 * routes taps on the share button to onShareCodeTap, and unbind clears the text view field.
 */
package com.ralsalio.android.rider.profile;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralsalio.android.common.R;

public class ReferralActivity$$ViewBinder<T extends ReferralActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textview_referral_code, "field 'mTextViewReferralCode'");
    target.mTextViewReferralCode = finder.castView(view, R.id.textview_referral_code, "field 'mTextViewReferralCode'");
    // The share button gets only a click handler and no field, so unbind has nothing of it to
    // clear.
    view = finder.findRequiredView(source, R.id.button_share_code, "method 'onShareCodeTap'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onShareCodeTap();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mTextViewReferralCode = null;
  }
}
