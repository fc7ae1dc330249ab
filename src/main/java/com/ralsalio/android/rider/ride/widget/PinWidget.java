/*
 * A map pin made of an image and an action button, inflated from a layout. Styled attributes can
 * set the pin drawable, button text and tint color. The button's compound drawables are tinted
 * with pinColor, both at construction and whenever setColorTheme changes the color.
 * getPinLocationRelativeTo converts the on-screen position of a marker view into coordinates
 * inside a given container. Clicks set on the widget are redirected to the action button.
 */
package com.ralsalio.android.rider.ride.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralsalio.android.common.animation.AnimUtils;
import com.ralsalio.android.rider.R;

import icepick.Icepick;

public class PinWidget extends RelativeLayout {
    @Bind(R.id.view_pin_position) View mViewPinPosition;

    @Bind(R.id.image_pin) ImageView mImageViewPin;

    @Bind(R.id.button_action) Button mButtonAction;

    /**
     * Tint applied to the button's compound drawables. Without XML attributes it keeps its int
     * default of 0 until setColorTheme is called.
     */
    int pinColor;

    public PinWidget(Context context) {
        super(context);
        initWidget(context, null);
    }

    public PinWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWidget(context, attrs);
    }

    public PinWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWidget(context, attrs);
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public PinWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initWidget(context, attrs);
    }

    @Override public Parcelable onSaveInstanceState() {
        return Icepick.saveInstanceState(this, super.onSaveInstanceState());
    }

    @Override public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(Icepick.restoreInstanceState(this, state));
    }

    /**
     * Inflation and binding must come first, because everything below reads or writes the bound
     * child views.
     */
    private void initWidget(Context context, AttributeSet attrs) {
        inflate(context, R.layout.widget_pin, this);
        ButterKnife.bind(this);

        Drawable pinDrawable = null;
        CharSequence buttonText = null;
        if (attrs != null) {
            // Resolving against the theme lets style values fill in attributes missing from the
            // XML. The finally block recycles the TypedArray even if a read throws.
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.PinWidget, 0, 0);

            try {
                pinDrawable = a.getDrawable(R.styleable.PinWidget_pinDrawable);
                buttonText = a.getText(R.styleable.PinWidget_pinText);
                // pinColor falls back to black only when attributes were supplied; the null-attrs
                // path never reaches this line.
                pinColor = a.getColor(R.styleable.PinWidget_pinColor, ContextCompat.getColor(context, android.R.color.black));
            } finally {
                a.recycle();
            }
        }

        // Tinting runs on every construction path, after pinColor may have been read from
        // attributes.
        tintActionButton();

        if (pinDrawable != null) {
            setPinDrawable(pinDrawable);
        }

        // An empty or missing pinText leaves the button's visibility as the layout defines it;
        // only real text forces it visible.
        if (!TextUtils.isEmpty(buttonText)) {
            setActionText(buttonText);
        }
    }

    /**
     * Reads the screen position of the marker view rather than of the whole widget, giving its
     * top-left corner in screen pixels.
     */
    public Point getLocationPointOnScreen() {
        final int[] result = {0, 0};
        mViewPinPosition.getLocationOnScreen(result);
        return new Point(result[0], result[1]);
    }

    /**
     * Only y is adjusted; x keeps its screen value. For example, a marker at screen y 500, a 75px
     * status bar and a container whose getY is 100 give y = 500 - 75 - 100 = 325.
     */
    public Point getPinLocationRelativeTo(View view) {
        final Point screenPoint = getLocationPointOnScreen();
        // Relative to view within window / Activity, not actual screen
        screenPoint.y -= getStatusBarHeight();
        // Relative to the container the view is under within that window
        screenPoint.y -= (int)view.getY();

        return screenPoint;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. If getIdentifier finds nothing,
     * it returns 0 and the height is taken as 0.
     */
    private int getStatusBarHeight() {
        int height = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            height = getResources().getDimensionPixelSize(resourceId);
        }
        return height;
    }

    /**
     * Re-tints only when the color actually changes, so repeated calls with the same color do no
     * drawable work.
     */
    public void setColorTheme(int color) {
        if (pinColor != color) {
            pinColor = color;
            tintActionButton();
        }
    }

    private void tintActionButton() {
        Drawable[] drawables = mButtonAction.getCompoundDrawables();
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                // mutate gives this drawable its own state, so the color filter does not spread to
                // other users of the same drawable resource.
                drawable.mutate();
                // SRC_ATOP keeps each drawable's shape and alpha and replaces its color with
                // pinColor.
                drawable.setColorFilter(pinColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Listeners are attached to the action button, not to the layout, so taps on the pin image or
     * empty space fire nothing.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        mButtonAction.setOnClickListener(listener);
    }

    public void setPinResource(int resId) {
        mImageViewPin.setImageResource(resId);
    }

    public void setPinBitmap(Bitmap bitmap) {
        mImageViewPin.setImageBitmap(bitmap);
    }

    public void setPinDrawable(Drawable drawable) {
        mImageViewPin.setImageDrawable(drawable);
    }

    /**
     * Setting any text also makes the button visible, even if it was hidden before.
     */
    public void setActionText(CharSequence text) {
        mButtonAction.setText(text);
        mButtonAction.setVisibility(VISIBLE);
    }

    public int getActionButtonVisibility() {
        return mButtonAction.getVisibility();
    }

    /**
     * VISIBLE and GONE go through AnimUtils fadeIn and fadeOut with the argument 300. Any other
     * value, such as INVISIBLE, is applied straight to the button without animation.
     */
    public void setActionButtonVisibility(int visibility) {
        switch (visibility) {
            case VISIBLE:
                AnimUtils.fadeIn(mButtonAction, 300);
                break;
            case GONE:
                AnimUtils.fadeOut(mButtonAction, 300);
                break;
            default:
                mButtonAction.setVisibility(visibility);
        }
    }
}
