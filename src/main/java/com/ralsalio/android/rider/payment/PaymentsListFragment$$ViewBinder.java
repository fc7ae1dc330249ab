package com.ralsalio.android.rider.payment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

public class PaymentsListFragment$$ViewBinder<T extends PaymentsListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624196, "field 'mProgressBarLoading'");
    target.mProgressBarLoading = finder.castView(view, 2131624196, "field 'mProgressBarLoading'");
    view = finder.findRequiredView(source, 2131624197, "field 'mTextViewEmptyMessage'");
    target.mTextViewEmptyMessage = finder.castView(view, 2131624197, "field 'mTextViewEmptyMessage'");
    view = finder.findRequiredView(source, 2131624198, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, 2131624198, "field 'mRecyclerView'");
  }

  /**
   * Clearing these fields drops the fragment's references to its views.
   */
  @Override public void unbind(T target) {
    target.mProgressBarLoading = null;
    target.mTextViewEmptyMessage = null;
    target.mRecyclerView = null;
  }
}
