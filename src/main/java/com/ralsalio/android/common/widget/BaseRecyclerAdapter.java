/*
 * Base for RecyclerView adapters that registers itself as the click listener of every bound row,
 * optionally tracks single or multiple selection, and then hands the click to the subclass's
 * onItemClick. Selection lives in a SparseBooleanArray keyed by adapter position and is shown
 * through each row's activated state.
 */
package com.ralsalio.android.common.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

/**
 * Base adapter class for RecyclerView, which includes Common handler and click registration
 *
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH>
        implements View.OnClickListener {

    public static final String TAG = BaseRecyclerAdapter.class.getSimpleName();

    /**
     * Takes AbsListView's CHOICE_MODE_NONE, SINGLE or MULTIPLE values; with NONE clicks never
     * touch the selection.
     */
    private int choiceMode = AbsListView.CHOICE_MODE_NONE;
    private SparseBooleanArray selectedItems;
    private LayoutInflater inflater;
    /**
     * Counts checked rows in multiple-choice mode only: each toggle on adds one, each toggle off
     * subtracts one.
     */
    private int checkedCount = 0;
    private int selectedPosition = RecyclerView.NO_POSITION;

    /**
     * The inflater is created from the first Context passed and reused for all later calls.
     */
    protected LayoutInflater getInflater(Context context) {
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }

        return inflater;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.itemView.setOnClickListener(this);
        // The tag holds the position at the last bind; rows moved by fine-grained notifications
        // are not bound again, so onClick asks the RecyclerView for the current position.
        holder.itemView.setTag(position);

        if (selectedItems != null) {
            holder.itemView.setActivated(selectedItems.get(position));
        }
    }

    protected abstract void onItemClick(View view, int position);

    public void selectItem(int position) {
        if (position < 0 || position >= getItemCount()) {
            throw new IndexOutOfBoundsException("size=" + getItemCount() + ", index: " + position);
        }

        // Single choice marks the new row and unmarks the previous one, notifying both so their
        // activated state redraws; clicking the row already selected does nothing.
        if (choiceMode == AbsListView.CHOICE_MODE_SINGLE) {
            if (selectedPosition != position) {
                selectedItems.put(position, true);
                notifyItemChanged(position);

                selectedItems.put(selectedPosition, false);
                notifyItemChanged(selectedPosition);

                selectedPosition = position;
            }
        } else if (choiceMode == AbsListView.CHOICE_MODE_MULTIPLE) {
            boolean checked = !selectedItems.get(position);
            selectedItems.put(position, checked);
            notifyItemChanged(position);

            if (checked) {
                checkedCount++;
            } else {
                checkedCount--;
            }
        }
    }

    @Override
    public final void onClick(View v) {
        // The clicked view must be a direct child of the RecyclerView for this cast and lookup to
        // work.
        int position = ((RecyclerView) v.getParent()).getChildAdapterPosition(v);
        if (position == RecyclerView.NO_POSITION) {
            // The row is being removed or the adapter's data is changing.
            return;
        }

        if (choiceMode != AbsListView.CHOICE_MODE_NONE) {
            selectItem(position);
        }

        onItemClick(v, position);
    }
}
