/*
 * Builds a card-style button whose content is a vertical column of one or two text rows, with a
 * shadow that rises while it is pressed. Each constructor runs initViews, which reads the
 * MaterialButtonLayout attributes once and styles the card. It then builds an inner LinearLayout
 * that takes touches and clicks and, on API 21 and up, shows the ripple. The top row is created
 * from the card's own attributes, so XML text settings reach it directly; the bottom row is added
 * only when textSecondRow is non-empty. Click listeners set on the card are handed to the inner
 * layout, the view that actually receives the clicks.
 */
package com.ralsalio.android.common.widget;

import android.animation.ObjectAnimator;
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsalio.android.common.R;

public class MaterialTwoRowButton extends CardView {

    private LinearLayout innerLayout;

    public MaterialTwoRowButton(Context context) {
        super(context);
        initViews(context, null);
    }

    public MaterialTwoRowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public MaterialTwoRowButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(final Context context, AttributeSet attributes) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        TypedArray styledAttributes = context.obtainStyledAttributes(
                attributes, R.styleable.MaterialButtonLayout, 0, 0);

        // Set self
        this.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Resting and pressed shadow heights, converted from dp to pixels; at a density of 2.0
        // they come to 6px and 20px.
        final float defaultElevation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, metrics);
        final float pressedElevation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
        this.setCardElevation(defaultElevation);
        // The maximum elevation is set to the pressed value so the compat padding enabled below
        // reserves room for the raised shadow, and the card keeps its size while the animation
        // runs.
        this.setMaxCardElevation(pressedElevation);
        // Corner radius and background colour are applied only when the XML gives them; otherwise
        // the CardView defaults stay.
        if (styledAttributes.hasValue(R.styleable.MaterialButtonLayout_cornerRadius)) {
            this.setRadius(styledAttributes.getDimensionPixelSize(R.styleable.MaterialButtonLayout_cornerRadius, 0));
        }
        this.setUseCompatPadding(true);
        this.setPreventCornerOverlap(false);
        if (styledAttributes.hasValue(R.styleable.MaterialButtonLayout_backgroundColor)) {
            this.setCardBackgroundColor(styledAttributes.getColor(R.styleable.MaterialButtonLayout_backgroundColor, 0));
        }

        // Setup sub layout
        this.innerLayout = new LinearLayout(context);
        this.innerLayout.setOrientation(LinearLayout.VERTICAL);
        this.innerLayout.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        this.innerLayout.setGravity(Gravity.CENTER);
        // The inner layout, not the card, is focusable and clickable, so it shows the pressed
        // state and gets the clicks.
        this.innerLayout.setFocusable(true);
        this.innerLayout.setClickable(true);
        // Minimum size of 40dp high by 100dp wide, however short the text is.
        this.innerLayout.setMinimumHeight(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, metrics));
        this.innerLayout.setMinimumWidth(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, metrics));
        // On API 21 and later the theme's selectableItemBackground is resolved and set as the
        // inner layout's background, which gives the touch ripple; older versions set no
        // background here.
        if (Build.VERSION.SDK_INT >= 21) {
            // Setup ripple
            int attrs[] = new int[] { android.R.attr.selectableItemBackground };
            TypedValue typedValue = new TypedValue();
            TypedArray typedArray = context.obtainStyledAttributes(typedValue.data, attrs);
            int backgroundResource = typedArray.getResourceId(0, -1);
            typedArray.recycle();
            this.innerLayout.setBackgroundResource(backgroundResource);
        }
        // Both animators are built once and reused for every touch; the "cardElevation" property
        // name makes ObjectAnimator call setCardElevation on the card, moving between the resting
        // and pressed heights over 80ms.
        this.innerLayout.setOnTouchListener(new View.OnTouchListener() {
            ObjectAnimator elevationUpAnimation = ObjectAnimator.ofFloat(
                    MaterialTwoRowButton.this, "cardElevation",
                    defaultElevation, pressedElevation)
                            .setDuration(80);
            ObjectAnimator elevationDownAnimation = ObjectAnimator.ofFloat(
                    MaterialTwoRowButton.this, "cardElevation",
                    pressedElevation, defaultElevation)
                            .setDuration(80);
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        elevationUpAnimation.start();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        elevationDownAnimation.start();
                        break;
                }
                // Returning false leaves the event unconsumed, so the layout's normal
                // pressed-state and click handling still runs after the animation starts.
                return false;
            }
        });
        this.addView(innerLayout);

        // Top row
        TextView textView1 = this.createTextView(context, attributes);
        // The row is built from the card's attributes, so it would carry the card's id too.
        textView1.setId(View.NO_ID);
        textView1.setAllCaps(true);
        this.innerLayout.addView(textView1);

        // Bottom row
        TextView textView2 = this.createTextView(context, null);
        // The bottom row is built with no attributes, so it gets only the borderless button style
        // plus the smaller 10sp text and top alignment set here; it takes the card's text colour
        // only when android:textColor is given.
        textView2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        CharSequence textSecondRow =
                styledAttributes.hasValue(R.styleable.MaterialButtonLayout_textSecondRow)
                    ? styledAttributes.getText(R.styleable.MaterialButtonLayout_textSecondRow) : null;
        textView2.setText(textSecondRow);
        if (styledAttributes.hasValue(R.styleable.MaterialButtonLayout_android_textColor)) {
            textView2.setTextColor(
                    styledAttributes.getColor(R.styleable.MaterialButtonLayout_android_textColor, 0));
        }
        // An absent or empty second-row text leaves the button with a single centred row.
        if (textSecondRow != null && textSecondRow.length() > 0) {
            this.innerLayout.addView(textView2);
        }

        // Recycled last because the bottom row still reads from the attributes above.
        styledAttributes.recycle();
    }

    private TextView createTextView(Context context, AttributeSet attrs) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Each row is styled as a borderless button, with 8dp side padding and centred text.
        TextView textView = new TextView(context, attrs, R.attr.borderlessButtonStyle);
        textView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int horizontalPadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 8, metrics);
        textView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // An android:onClick in XML calls this from View's constructor, before initViews creates
        // the inner layout; the top row takes that handler from the same attributes itself.
        if (this.innerLayout != null) {
            this.innerLayout.setOnClickListener(l);
        }
    }
}
