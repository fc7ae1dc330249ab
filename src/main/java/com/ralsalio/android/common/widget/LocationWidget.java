/*
 * A row that shows a location title and address between a start and an end image button. It is
 * configured from XML attributes and styled as black on white or white on black. Construction
 * wraps the context with Calligraphy before passing it up, inflates the layout, applies any text
 * appearances, texts and icons given, then applies style 1 without animation. applyStyle recolors
 * the icons and address and either sets the new background at once or cross-fades from the
 * previous color, which it tracks in backgroundColor. Click listeners are attached separately to
 * each icon and to the content container.
 */
package com.ralsalio.android.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralsalio.android.common.R;

import icepick.Icepick;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LocationWidget extends FrameLayout {

    TextView titleView;
    TextView addressView;
    ImageButton startIconView;
    ImageButton endIconView;
    View contentContainer;

    /**
     * The last background color set by applyStyle, 0 until the first call. Both styles use opaque
     * colors, so after that call it is never 0.
     */
    int backgroundColor;

    public LocationWidget(Context context) {
        // The wrapped context goes to the superclass, and initView reads it back through
        // getContext, so the inflated children get it too.
        super(CalligraphyContextWrapper.wrap(context));
        initView(getContext(), null);
    }

    public LocationWidget(Context context, AttributeSet attrs) {
        super(CalligraphyContextWrapper.wrap(context), attrs);
        initView(getContext(), attrs);
    }

    public LocationWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(CalligraphyContextWrapper.wrap(context), attrs, defStyleAttr);
        initView(getContext(), attrs);
    }

    //region Saving State with Icepick
    @Override
    public Parcelable onSaveInstanceState() {
        return Icepick.saveInstanceState(this, super.onSaveInstanceState());
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(Icepick.restoreInstanceState(this, state));
    }
    //endregion

    private void initView(Context context, @Nullable AttributeSet attrs) {
        inflate(context, R.layout.widget_location, this);

        titleView = (TextView) findViewById(R.id.locationWidget_title);
        addressView = (TextView) findViewById(R.id.locationWidget_address);
        startIconView = (ImageButton) findViewById(R.id.locationWidget_iconStart);
        endIconView = (ImageButton) findViewById(R.id.locationWidget_iconEnd);
        contentContainer = findViewById(R.id.viewGroup_container);

        // These defaults mean "not set": 0 for a missing text appearance and null for a missing
        // drawable or text. Views built in code therefore keep the layout's own values.
        int locationTitleTextAppearance = 0;
        int addressTextAppearance = 0;
        Drawable startButtonIcon = null;
        Drawable endButtonIcon = null;
        CharSequence titleText = null;
        CharSequence addressText = null;
        if (attrs != null) {
            TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs,
                    R.styleable.LocationWidget, 0, 0);

            try {
                locationTitleTextAppearance = typedArray.getResourceId(R.styleable.LocationWidget_locationTitleTextAppearance, 0);
                addressTextAppearance = typedArray.getResourceId(R.styleable.LocationWidget_addressTextAppearance, 0);
                startButtonIcon = typedArray.getDrawable(R.styleable.LocationWidget_iconStart);
                endButtonIcon = typedArray.getDrawable(R.styleable.LocationWidget_iconEnd);
                titleText = typedArray.getText(R.styleable.LocationWidget_locationTitle);
                addressText = typedArray.getText(R.styleable.LocationWidget_address);
            } finally {
                typedArray.recycle();
            }
        }

        if (locationTitleTextAppearance != 0) {
            titleView.setTextAppearance(context, locationTitleTextAppearance);
        }

        // Empty XML text is ignored, which leaves any text the layout already has.
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }

        if (addressTextAppearance != 0) {
            addressView.setTextAppearance(context, addressTextAppearance);
        }

        if (!TextUtils.isEmpty(addressText)) {
            addressView.setText(addressText);
        }

        if (startButtonIcon != null) {
            // The icon attributes must resolve to bitmap drawables, or this cast fails with
            // ClassCastException.
            startIconView.setImageBitmap(((BitmapDrawable) startButtonIcon).getBitmap());
        }

        if (endButtonIcon != null) {
            endIconView.setImageBitmap(((BitmapDrawable) endButtonIcon).getBitmap());
        }

        // backgroundColor is still 0 here, so this always sets the background directly.
        setStyle(1);
    }

    //region Mutators
    public void setLocationTitle(int locationTitleId) {
        // Resolves the string resource, then delegates to the String overload.
        setLocationTitle(getContext().getString(locationTitleId));
    }

    public void setLocationTitle(String locationTitle) {
        titleView.setText(locationTitle);
    }

    public void setAddress(int addressId) {
        setAddress(getContext().getString(addressId));
    }

    public void setAddress(String address) {
        addressView.setText(address);
    }

    public void setIconStartOnClickListener(OnClickListener listener) {
        startIconView.setOnClickListener(listener);
    }

    public void setIconEndOnClickListener(OnClickListener listener) {
        endIconView.setOnClickListener(listener);
    }

    public void setContentOnClickListener(OnClickListener listener){contentContainer.setOnClickListener(listener);}

    public void setStyle(int style) {
        // A zero duration means an immediate change with no fade.
        applyStyle(style, 0);
    }

    public void applyStyle(int style, int animationDuration) {

        int foregroundColor, newBackgroundColor;

        // Only styles 1 and 2 exist. Any other value throws before any view is touched.
        switch (style) {
            case 1: // black on white
                foregroundColor = Color.parseColor("#FF000000");
                newBackgroundColor = Color.parseColor("#FFffffff");
                break;
            case 2: // white on black
                foregroundColor = Color.parseColor("#FFffffff");
                newBackgroundColor = Color.parseColor("#FF000000");
                break;
            default:
                throw new RuntimeException();
        }

        // Only the icons and the address take the foreground color; the title is left as it is.
        startIconView.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP);
        endIconView.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP);
        addressView.setTextColor(foregroundColor);
        // A fade needs a known starting color, so the first styling and any zero duration set the
        // color directly. For example, switching from style 1 to 2 with 300 ms fades the
        // background from white to black over that time.
        if (animationDuration > 0 && backgroundColor != 0) {
            Drawable[] transitionDrawables = new Drawable[2];
            transitionDrawables[0] = new ColorDrawable(backgroundColor);
            transitionDrawables[1] = new ColorDrawable(newBackgroundColor);
            TransitionDrawable transitionDrawable = new TransitionDrawable(transitionDrawables);
            transitionDrawable.startTransition(animationDuration);
            setBackgroundDrawable(transitionDrawable);
        } else {
            setBackgroundColor(newBackgroundColor);
        }

        // Recorded after either branch, so the next transition starts from this color.
        backgroundColor = newBackgroundColor;
    }
    //endregion
}
