/*
 * Fills PaymentsListFragment's progress bar, empty-message text and recycler view from the source
 * by their ids, casting each view to its field type; findRequiredView fails if an id is missing
 * from the layout. unbind clears the same three fields so the fragment keeps no references to
 * views that have been torn down.
 */
package com.ralsalio.android.rider.payment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralsalio.android.common.R;

public class PaymentsListFragment$$ViewBinder<T extends PaymentsListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progress_loadingList, "field 'mProgressBarLoading'");
    target.mProgressBarLoading = finder.castView(view, R.id.progress_loadingList, "field 'mProgressBarLoading'");
    view = finder.findRequiredView(source, R.id.textView_emptyMessage, "field 'mTextViewEmptyMessage'");
    target.mTextViewEmptyMessage = finder.castView(view, R.id.textView_emptyMessage, "field 'mTextViewEmptyMessage'");
    view = finder.findRequiredView(source, R.id.recyclerView_paymentsList, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recyclerView_paymentsList, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.mProgressBarLoading = null;
    target.mTextViewEmptyMessage = null;
    target.mRecyclerView = null;
  }
}
