/*
 * CollapsingToolbarLayout that, on construction, loads a font from the app's assets, makes a bold
 * variant and writes it into the private text paint behind the collapsing title. It reaches that
 * paint by reflection on private field names, and any failure there is swallowed, leaving the
 * stock title font.
 */
package com.ralsalio.android.common.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.CollapsingToolbarLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import java.lang.reflect.Field;

public class DivvyCollapsingToolbarLayout extends CollapsingToolbarLayout {
    public DivvyCollapsingToolbarLayout(Context context) {
        super(context);
        applyCustomFont(context);
    }

    public DivvyCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
    }

    public DivvyCollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont(context);
    }

    // Sets a bold variant of the asset font on the collapsing title's text paint via reflection
    private void applyCustomFont(final Context context) {
        // This call sits outside the try, so a failure loading the asset is not caught below.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Gotham-Book.otf");

        try {
            final Field collapsingTextHelperField = CollapsingToolbarLayout.class.getDeclaredField("mCollapsingTextHelper");
            collapsingTextHelperField.setAccessible(true);

            final Object collapsingTextHelperObj = collapsingTextHelperField.get(this);
            final Class<?> collapsingClazz = collapsingTextHelperObj.getClass();
            // The field is looked up on the helper's runtime class, so a helper class without an
            // mTextPaint field ends up in the empty catch.
            final Field textPaintField = collapsingClazz.getDeclaredField("mTextPaint");
            textPaintField.setAccessible(true);

            final Typeface boldTypeface = Typeface.create(typeface, Typeface.BOLD);

            final TextPaint textPaint = (TextPaint) textPaintField.get(collapsingTextHelperObj);
            textPaint.setTypeface(boldTypeface);
        } catch (Exception e) {
            // no-op
        }
    }
}
