/*
 * Glide target for ImageViews that shows each loaded bitmap as a circle. setResource wraps the
 * bitmap in a RoundedBitmapDrawable built with the view's resources for display density, marks it
 * circular, and puts that drawable on the view in place of the raw bitmap.
 */
package com.ralsalio.android.common.helper;

import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class CircularImageViewGlideTarget extends BitmapImageViewTarget {
    public CircularImageViewGlideTarget(ImageView view) {
        super(view);
    }

    @Override
    protected void setResource(Bitmap resource) {
        RoundedBitmapDrawable drawable =
            RoundedBitmapDrawableFactory.create(getView().getResources(),
                                                resource);
        drawable.setCircular(true);
        getView().setImageDrawable(drawable);
    }
}
