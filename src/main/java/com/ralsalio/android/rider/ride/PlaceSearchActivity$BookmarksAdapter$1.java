package com.ralsalio.android.rider.ride;

import android.view.View;

import com.ralsalio.android.common.R;

/**
 * Long-press handler that keeps at most one selected row. The previous selection is restored
 * first, and the current icon is saved so clearSelection can put it back.
 */
class PlaceSearchActivity$BookmarksAdapter$1

        implements View.OnLongClickListener {

    final PlaceSearchActivity.BookmarksAdapter adapter;
    final PlaceSearchActivity.BookmarkViewHolder holder;

    PlaceSearchActivity$BookmarksAdapter$1(
            PlaceSearchActivity.BookmarksAdapter adapter,
            PlaceSearchActivity.BookmarkViewHolder holder) {

        super();
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View p0) {
        adapter.clearSelection();
        adapter.selectedHolder = holder;
        adapter.selectedDrawable = holder.buttonIcon.getDrawable();
        holder.buttonIcon.setImageResource(R.drawable.ic_delete_black_24dp);
        holder.setActionsEnabled(true);
        // Returning true consumes the long press, so no normal click follows it.
        return true;
    }
}
