/*
 * Fills a card row holder's logo image, masked-number text and default radio button from the row
 * view by their ids, casting each view to its field type; findRequiredView fails if an id is
 * missing from item_card. unbind sets all three fields back to null.
 */
package com.ralsalio.android.rider.payment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralsalio.android.common.R;

public class PaymentsListFragment$CardViewHolder$$ViewBinder<T extends PaymentsListFragment.CardViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageView_cardLogo, "field 'mImageViewCardLogo'");
    target.mImageViewCardLogo = finder.castView(view, R.id.imageView_cardLogo, "field 'mImageViewCardLogo'");
    view = finder.findRequiredView(source, R.id.textView_cardNumber, "field 'mTextViewCardNumber'");
    target.mTextViewCardNumber = finder.castView(view, R.id.textView_cardNumber, "field 'mTextViewCardNumber'");
    view = finder.findRequiredView(source, R.id.radioButton_default, "field 'mRadioButtonDefault'");
    target.mRadioButtonDefault = finder.castView(view, R.id.radioButton_default, "field 'mRadioButtonDefault'");
  }

  @Override public void unbind(T target) {
    target.mImageViewCardLogo = null;
    target.mTextViewCardNumber = null;
    target.mRadioButtonDefault = null;
  }
}
