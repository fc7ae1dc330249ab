/*
 * Custom view that draws two concentric filled circles in one color, outer first so the inner
 * circle paints on top. Callers drive the look through the radius and alpha setters, each of which
 * invalidates to redraw; reset returns both circles to radius 0 and full opacity. The color comes
 * from the blastColor attribute, defaulting to black.
 */
package com.ralsalio.android.common.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.ralsalio.android.common.R;

/**
 * Draws an outer and an inner circle with adjustable radius and alpha, usable as a pulse pattern
 */
public class BlastView extends View {
    /**
     * A coordinate left at 0 means the matching half of the measured size is used, so the circles
     * sit centred by default.
     */
    Point center;
    Paint outerPaint;
    Paint innerPaint;
    int outerRadius;
    int innerRadius;

    public BlastView(Context context) {
        super(context);
        init(context, null);
    }

    public BlastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BlastView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BlastView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        center = new Point();
        outerPaint = new Paint();
        innerPaint = new Paint();

        // Without attributes the color stays 0, which is fully transparent, until setBlastColor is
        // called.
        int blastColor = 0;

        if (attrs != null) {
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.BlastView, 0, 0);
            try {
                int defaultColor = ContextCompat.getColor(context, android.R.color.black);
                blastColor = a.getColor(R.styleable.BlastView_blastColor, defaultColor);
            } finally {
                // Recycled in finally so the TypedArray is returned even if reading the color
                // throws.
                a.recycle();
            }
        }

        setBlastColor(blastColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int x = center.x;
        int y = center.y;

        if (x == 0) {
            // For a view measured 200 wide, x becomes 100.
            x = getMeasuredWidth() / 2;
        }

        if (y == 0) {
            y = getMeasuredHeight() / 2;
        }

        canvas.drawCircle(x, y, outerRadius, outerPaint);
        canvas.drawCircle(x, y, innerRadius, innerPaint);
    }

    public void reset() {
        outerRadius = 0;
        outerPaint.setAlpha(0xFF);

        innerRadius = 0;
        innerPaint.setAlpha(0xFF);

        invalidate();
    }

    public void setOuterRadius(int radius) {
        outerRadius = radius;
        invalidate();
    }

    public void setOuterAlpha(int alpha) {
        outerPaint.setAlpha(alpha);
        invalidate();
    }

    public void setInnerRadius(int radius) {
        innerRadius = radius;
        invalidate();
    }

    public void setInnerAlpha(int alpha) {
        innerPaint.setAlpha(alpha);
        invalidate();
    }

    /**
     * Paint.setColor also replaces each paint's alpha with the color's own, so alpha set earlier
     * is lost; this setter does not invalidate, so the change shows at the next redraw.
     */
    public void setBlastColor(int blastColor) {
        outerPaint.setColor(blastColor);
        innerPaint.setColor(blastColor);
    }

    public void setBlastColorResource(int colorResource) {
        setBlastColor(getResources().getColor(colorResource));
    }
}
