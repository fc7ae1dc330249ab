/*
 * A CardView that holds one borderless, full-size Button and raises its shadow while the button is
 * pressed. initView reads the corner radius and background color from XML and passes the same
 * attributes on to the new Button, so its text and click handler apply there. It also installs a
 * touch listener that animates cardElevation between 3 dp and 10 dp over 80 ms. Click listeners
 * set on the card are passed to the button.
 */
package com.ralsalio.android.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import android.animation.ObjectAnimator;

import com.ralsalio.android.common.R;

public class MaterialButtonLayout extends CardView {

    private Button button;

    public MaterialButtonLayout(Context context) {
        super(context);
        initView(context, null);
    }

    public MaterialButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public MaterialButtonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaterialButtonLayout, 0, 0);
        // These params apply when the card is added in code. A parent inflating it from XML
        // replaces them with params built from the XML.
        final ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);

        final float restingElevation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, metrics);
        final float pressedElevation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
        setCardElevation(restingElevation);
        // Setting the maximum to the pressed elevation lets compat padding reserve room for the
        // largest shadow, so the card's size stays fixed while the elevation animates.
        setMaxCardElevation(pressedElevation);
        if (typedArray.hasValue(R.styleable.MaterialButtonLayout_cornerRadius)) {
            // Without this attribute, the CardView's default radius stays.
            setRadius(typedArray.getDimensionPixelSize(R.styleable.MaterialButtonLayout_cornerRadius, 0));
        }
        setUseCompatPadding(true);
        setPreventCornerOverlap(false);
        if (typedArray.hasValue(R.styleable.MaterialButtonLayout_backgroundColor)) {
            setCardBackgroundColor(typedArray.getColor(R.styleable.MaterialButtonLayout_backgroundColor, 0));
        }

        typedArray.recycle();

        // Reusing attrs hands the card's XML attributes, such as text and onClick, to the button,
        // with the borderless style as its default.
        button = new Button(context, attrs, R.attr.borderlessButtonStyle);
        // Replaces any id the button took from the shared attributes, so it does not carry the
        // same id as the card.
        button.setId(0);
        button.setVisibility(VISIBLE);
        button.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        button.setAllCaps(true);
        button.setFocusable(true);
        button.setClickable(true);
        // The minimum size is 40 x 100 dp converted to pixels; at density 2.0 that is 80 x 200 px.
        button.setMinimumHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, metrics));
        button.setMinimumWidth((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, metrics));
        int paddingSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);
        button.setPadding(paddingSize, 0, paddingSize, 0);
        button.setGravity(Gravity.CENTER);

        if (Build.VERSION.SDK_INT >= 21) {
            TypedValue outValue = new TypedValue();
            // On API 21 and above, the theme's selectableItemBackground becomes the button's
            // background, giving it touch feedback. A new TypedValue's data is 0 here.
            final int[] attrib = new int[] { android.R.attr.selectableItemBackground };
            TypedArray array = context.obtainStyledAttributes(outValue.data, attrib);
            int value = array.getResourceId(0, -1);
            array.recycle();
            button.setBackgroundResource(value);
        }

        button.setOnTouchListener(new OnTouchListener() {

            // Both animators are created once per listener and restarted on each touch. Each start
            // replays from its fixed first value.
            ObjectAnimator pressAnimator  = ObjectAnimator.ofFloat(MaterialButtonLayout.this, "cardElevation", restingElevation, pressedElevation).setDuration(80);
            ObjectAnimator releaseAnimator = ObjectAnimator.ofFloat(MaterialButtonLayout.this, "cardElevation", pressedElevation, restingElevation).setDuration(80);

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pressAnimator.start();
                        break;
                    // Cancel is handled like release, so the card settles back down when the
                    // gesture is taken away, for example by a scrolling parent.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        releaseAnimator.start();
                        break;
                }

                // This needs to be returned instead of true or else the button presses are not sent to the view.
                // We are just using this to trigger the press animations.
                return false;
            }
        });
        addView(button);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // An android:onClick in XML calls this from View's constructor, before initView creates the
        // button; the button takes that handler from the same attributes itself.
        if (button != null) {
            // The card itself never gets the listener; the full-size button receives the clicks.
            button.setOnClickListener(listener);
        }
    }

    //region Accessors
    public Button getButton() {
        return button;
    }
    //endregion
}
