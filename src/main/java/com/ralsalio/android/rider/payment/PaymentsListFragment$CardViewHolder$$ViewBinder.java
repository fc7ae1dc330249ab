package com.ralsalio.android.rider.payment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;

public class PaymentsListFragment$CardViewHolder$$ViewBinder<T extends PaymentsListFragment.CardViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624188, "field 'mImageViewCardLogo'");
    target.mImageViewCardLogo = finder.castView(view, 2131624188, "field 'mImageViewCardLogo'");
    view = finder.findRequiredView(source, 2131624216, "field 'mTextViewCardNumber'");
    target.mTextViewCardNumber = finder.castView(view, 2131624216, "field 'mTextViewCardNumber'");
    view = finder.findRequiredView(source, 2131624215, "field 'mRadioButtonDefault'");
    target.mRadioButtonDefault = finder.castView(view, 2131624215, "field 'mRadioButtonDefault'");
  }

  /**
   * Clearing these fields drops the holder's references to the row's views.
   */
  @Override public void unbind(T target) {
    target.mImageViewCardLogo = null;
    target.mTextViewCardNumber = null;
    target.mRadioButtonDefault = null;
  }
}
