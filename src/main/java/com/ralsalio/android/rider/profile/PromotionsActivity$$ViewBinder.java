/*
 * Connects PromotionsActivity to its layout. bind looks up the promo code input layout, its edit
 * text and the apply button by id, casts each to its field's type, stores it, and routes apply
 * clicks to onApplyTap. unbind clears the three fields.
 */
package com.ralsalio.android.rider.profile;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralsalio.android.common.R;

public class PromotionsActivity$$ViewBinder<T extends PromotionsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_input_layout_promo_code, "field 'mTextInputLayoutPromotionCode'");
    target.mTextInputLayoutPromotionCode = finder.castView(view, R.id.text_input_layout_promo_code, "field 'mTextInputLayoutPromotionCode'");
    view = finder.findRequiredView(source, R.id.edittext_promo_code, "field 'mEditTextPromotionCode'");
    target.mEditTextPromotionCode = finder.castView(view, R.id.edittext_promo_code, "field 'mEditTextPromotionCode'");
    view = finder.findRequiredView(source, R.id.button_apply, "field 'mButtonApply' and method 'onApplyTap'");
    target.mButtonApply = finder.castView(view, R.id.button_apply, "field 'mButtonApply'");
    // The debouncing listener drops a second click that arrives before the first is handled, so a
    // double tap calls onApplyTap once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onApplyTap();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mTextInputLayoutPromotionCode = null;
    target.mEditTextPromotionCode = null;
    target.mButtonApply = null;
  }
}
