package com.ralsalio.android.common.widget;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;

/**
 * An {@link AppBarLayout} that reports whether it is expanded, collapsed or in between. The state
 * comes from the vertical offset: 0 is {@link State#EXPANDED}, the full scroll range is
 * {@link State#COLLAPSED}, anything else {@link State#IDLE}. The listener hears only changes, and
 * gets the current state when it is set, once the state is known.
 */
public class ControllableAppBarLayout extends AppBarLayout {

    public enum State {
        COLLAPSED,
        EXPANDED,
        IDLE
    }

    public interface OnStateChangeListener {
        void onStateChanged(State state);
    }

    private State state;
    private OnStateChangeListener onStateChangeListener;

    private final OnOffsetChangedListener offsetListener = new OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            State newState;
            if (verticalOffset == 0) {
                newState = State.EXPANDED;
            } else if (Math.abs(verticalOffset) >= getTotalScrollRange()) {
                newState = State.COLLAPSED;
            } else {
                newState = State.IDLE;
            }
            if (newState != state) {
                state = newState;
                if (onStateChangeListener != null) {
                    onStateChangeListener.onStateChanged(newState);
                }
            }
        }
    };

    public ControllableAppBarLayout(Context context) {
        super(context);
    }

    public ControllableAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        addOnOffsetChangedListener(offsetListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeOnOffsetChangedListener(offsetListener);
        super.onDetachedFromWindow();
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        onStateChangeListener = listener;
        if (listener != null && state != null) {
            listener.onStateChanged(state);
        }
    }
}
