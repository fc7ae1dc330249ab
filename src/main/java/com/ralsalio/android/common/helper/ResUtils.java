package com.ralsalio.android.common.helper;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.util.TypedValue;

/**
 * Resource helpers
 */
public class ResUtils {
    /**
     * Resolves a color value based on theme attribute
     *
     * @param context The Context
     * @param resId   The theme attribute to resolve
     * @return Resolved color value represented as an integer.
     */
    @ColorInt
    public static int resolveThemeAttribute(Context context, @AttrRes int resId) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // Passing true follows references to other resources, so data holds the final color rather
        // than a resource id.
        theme.resolveAttribute(resId, typedValue, true);
        return typedValue.data;
    }
}
