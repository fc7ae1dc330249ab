/*
 * A ButterKnife debouncing click listener that forwards a tap on the shared ride-type label to
 * RideTypeWidget.onSharedTap. The debouncing base ignores rapid repeat clicks.
 */
package com.ralsalio.android.rider.ride.widget;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class SharedTapListener extends DebouncingOnClickListener {
    private final RideTypeWidget$$ViewBinder binder;

    private final RideTypeWidget widget;

    SharedTapListener(RideTypeWidget$$ViewBinder binder, RideTypeWidget widget) {
      this.binder = binder;
      this.widget = widget;
    }

    @Override public void doClick(View view) {
      widget.onSharedTap(view);
    }
  }
