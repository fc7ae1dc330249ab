/*
 * Adds a fixed gap before each RecyclerView item along the list's orientation, and optionally
 * before the first item and after the last. The orientation is read once from the
 * LinearLayoutManager on the first offset call and then cached.
 */
package com.ralsalio.android.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.DimenRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Gap in pixels, resolved from the dimension resource in the constructor.
     */
    private final int spacing;
    private boolean includeStart = false;
    private boolean includeEnd = false;
    /**
     * -1 means the orientation has not been resolved yet.
     */
    private int orientation = -1;

    public SpaceItemDecoration(Context context, @DimenRes int spacing) {
        this.spacing = context.getResources().getDimensionPixelSize(spacing);
    }

    public SpaceItemDecoration(Context context, @DimenRes int spacing, boolean includeStart, boolean includeEnd) {
        this(context, spacing);
        this.includeStart = includeStart;
        this.includeEnd = includeEnd;
    }

    @Override
    public void getItemOffsets (Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A spacing of zero adds no offsets at all.
        if (this.spacing == 0) { return; }

        if (orientation == -1) {
            resolveOrientation(parent);
        }

        int position = parent.getChildAdapterPosition(view);
        // could be no adapter set yet, and will be called again later
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        // hide start padding unless configured
        if (position == 0 && !includeStart) {
            // Returning here also skips the end gap, so a one-item list with includeStart false
            // gets no spacing at all.
            return;
        }

        // regardless of orientation, apply to start
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.top = spacing;
            // In a vertical list of three items with includeEnd set and includeStart unset, item 0
            // gets nothing, item 1 gets only a top gap, and item 2 gets top and bottom gaps equal
            // to spacing.
            if (includeEnd && position == state.getItemCount() - 1) {
                outRect.bottom = outRect.top;
            }
        } else {
            outRect.left = spacing;
            if (includeEnd && position == state.getItemCount() - 1) {
                outRect.right = outRect.left;
            }
        }
    }

    private int resolveOrientation(RecyclerView parent) {
        if (orientation == -1) {
            // Any other layout manager offers no orientation to read, so the first offset call
            // fails with IllegalStateException.
            if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
                throw new IllegalStateException(
                        "DividerItemDecoration can only be used with a LinearLayoutManager.");
            }

            orientation = ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
        }

        return orientation;
    }
}
