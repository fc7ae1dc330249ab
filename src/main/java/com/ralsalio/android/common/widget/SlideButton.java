/*
 * Builds a card-shaped slider in code from three stacked children: a filler view at the right
 * edge, a SeekBar with a transparent track and a rounded accent thumb, and a centred label on top.
 * A drag that starts near the left and is released at 95 or more vibrates, snaps to 100 and grows
 * the filler across the whole card, and calls the OnSlideListener once that growth ends. Any other
 * release animates the thumb back to 0 and fades the label back in. onSizeChanged rebuilds the
 * thumb drawable to match the slider's height and caches the filler width that reset later
 * restores.
 */
package com.ralsalio.android.common.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Vibrator;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralsalio.android.common.R;
import com.ralsalio.android.common.animation.AnimationListenerAdapter;
import com.ralsalio.android.common.helper.ResUtils;

/**
 * A horizontal button that the user drags from left to right to confirm the action.
 */
public class SlideButton extends CardView {

    SeekBar slider;
    TextView label;
    View fillView;
    Vibrator vibrator;
    OnSlideListener slideListener;
    String text;

    /**
     * Width of the filler before any slide; it is cached on the first size change that measures it
     * as non-zero, so reset can shrink the filler back.
     */
    private int fillWidth;
    /**
     * 64 dp in pixels; it also serves as the card's minimum height and as the label's side
     * margins.
     */
    private int thumbWidth;
    private int accentColor;
    // cache to avoid repeatedly calculating dp->px
    private DisplayMetrics displayMetrics;

    public interface OnSlideListener {
        void onSlideComplete();
    }

    public SlideButton(Context context) {
        super(context);
        initViews(context, null);
    }

    public SlideButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public SlideButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(@NonNull Context context, @Nullable AttributeSet attrs) {

        // handle to vibrator for haptic feedback while dragging
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Must be set before the first dpToPx call just below.
        displayMetrics = getResources().getDisplayMetrics();

        thumbWidth = (int) dpToPx(64);
        accentColor = ResUtils.resolveThemeAttribute(context, R.attr.colorAccent);

        setMinimumHeight(thumbWidth);

        // Set the desired compat behavior
        setUseCompatPadding(true);
        setRadius(dpToPx(16));

        // create a view that fills the button once the slide completes
        fillView = new View(context);
        // Starts half a thumb wide at the right edge, so the grown filler appears to spread out
        // from there.
        LayoutParams fillParams = new LayoutParams(thumbWidth / 2, LayoutParams.MATCH_PARENT);
        fillParams.gravity = Gravity.END;
        // An alpha of 215 out of 255 makes the filler partly see-through and matches the thumb's
        // alpha.
        fillView.setBackgroundColor(ColorUtils.setAlphaComponent(accentColor, 215));
        fillView.setVisibility(INVISIBLE);
        addView(fillView, fillParams);

        slider = new SeekBar(context);
        slider.setBackgroundColor(ContextCompat.getColor(context, R.color.divvyDarkGrey));
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Progress at the first user-driven change of a drag; 0 means it has not been captured
            // yet, and it is set back to 0 when the drag ends.
            private int startProgress = 0;
            // must reset per sequence
            private boolean vibrated;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // capture starting position
                    if (startProgress == 0) {
                        // The SeekBar already holds the new progress at this point, so a touch
                        // that lands mid-track records that mid value and later fails the
                        // start-low check.
                        startProgress = slider.getProgress();
                    }
                }

                // SeekBar progress runs from 0 to its default maximum of 100, so 95 marks the last
                // 5 percent; vibrated limits this 40 ms pulse to once per drag.
                if (fromUser && progress >= 95 && !vibrated) {
                    vibrator.vibrate(40);
                    vibrated = true;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                vibrated = false;
                vibrator.vibrate(40);

                // start to fade the text so it doesn't get in the way
                AlphaAnimation animation = new AlphaAnimation(1f, 0.5f);
                animation.setDuration(200);
                animation.setAnimationListener(new AnimationListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        label.setAlpha(0.5f);
                    }
                });
                label.startAnimation(animation);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int current = slider.getProgress();
                // criteria for successful sliding is start low and reach end
                if (current >= 95 && startProgress <= 20) {
                    vibrator.vibrate(40);
                    slider.setProgress(100);

                    // animate fill view to cover button
                    ValueAnimator widthAnimator = ValueAnimator.ofInt(fillView.getMeasuredWidth(), getMeasuredWidth());
                    widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int newWidth = (Integer) valueAnimator.getAnimatedValue();
                            ViewGroup.LayoutParams layoutParams = fillView.getLayoutParams();
                            layoutParams.width = newWidth;
                            // Setting the params back is what makes the new width trigger a fresh
                            // layout.
                            fillView.setLayoutParams(layoutParams);
                        }
                    });
                    widthAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Hiding the slider and label as the growth begins leaves only the
                            // filler visible.
                            fillView.setVisibility(VISIBLE);
                            slider.setVisibility(View.INVISIBLE);
                            label.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (slideListener !=  null) {
                                slideListener.onSlideComplete();
                            }
                        }
                    });
                    widthAnimator.setStartDelay(10);
                    widthAnimator.setDuration(300);
                    widthAnimator.start();
                } else {
                    // animate to start
                    ObjectAnimator animation = ObjectAnimator.ofInt(slider, "progress", current, 0);
                    animation.setInterpolator(new AccelerateInterpolator());
                    animation.setDuration(200);
                    animation.start();
                    animation.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Puts back the text stored by setText once the thumb has returned.
                            label.setText(text);
                        }
                    });

                    // animate fade the text in
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1f);
                    alphaAnimation.setDuration(200);
                    alphaAnimation.setAnimationListener(new AnimationListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            label.setAlpha(1f);
                        }
                    });
                    label.startAnimation(alphaAnimation);
                }

                // Cleared so the next drag captures its own starting point.
                startProgress = 0;
            }
        });

        // inset to accommodate extra space for drop shadow
        int thumbHorizontalInset = (int) (Math.ceil(thumbWidth / 2) + getCardElevation());

        slider.setPadding(thumbHorizontalInset, getPaddingTop(), thumbHorizontalInset, getPaddingBottom());
        // make the slider's progress track transparent
        slider.setProgressDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), android.R.color.transparent)));

        LayoutParams thumbParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        thumbParams.gravity = Gravity.CENTER_VERTICAL;

        addView(slider, thumbParams);

        label = new TextView(context);
        label.setAllCaps(true);
        label.setTextColor(ContextCompat.getColor(context, android.R.color.white));
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        label.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Gotham-Light.otf"));

        LayoutParams labelParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParams.gravity = Gravity.CENTER;
        // ensure the label doesn't overflow
        labelParams.setMargins(thumbWidth, 0, thumbWidth, 0);

        addView(label, labelParams);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // cache the original width before we change the size of the fill view
        if (fillWidth == 0) {
            fillWidth = fillView.getMeasuredWidth();
        }

        // size the thumb to the slider's inner height
        int thumbHeight = slider.getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

        slider.setThumb(createThumbDrawable(thumbWidth, thumbHeight));
    }

    @NonNull
    private Drawable createThumbDrawable(int width, int height) {
        // The thumb takes the card's corner radius and the same 215-alpha accent colour as the
        // filler.
        GradientDrawable thumb = new GradientDrawable();
        thumb.setSize(width, height);
        thumb.setColor(accentColor);
        thumb.setAlpha(215);
        thumb.setShape(GradientDrawable.RECTANGLE);
        thumb.setCornerRadius(getRadius());
        return thumb;
    }

    /**
     * Reset the button to its initial, unslid state.
     */
    public void reset() {
        // The layout params are changed in place, so requestLayout is needed for the restored
        // width to take effect.
        fillView.getLayoutParams().width = fillWidth;
        fillView.requestLayout();
        fillView.setVisibility(INVISIBLE);
        slider.setVisibility(View.VISIBLE);
        // Setting progress to 0 directly skips the return animation that a failed slide uses.
        slider.setProgress(0);
        // The touch faded the label to half; only a failed slide fades it back in.
        label.setAlpha(1f);
        label.setVisibility(View.VISIBLE);
    }

    // helper to convert dp->px
    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    public void setText(String text) {
        // Stored so that a failed slide can restore this text after the thumb returns.
        this.text = text;
        label.setText(this.text);
    }

    public void setText(@StringRes int id) {
        setText(getResources().getString(id));
    }

    public void setTextColor(@ColorInt int color) {
        label.setTextColor(color);
    }

    public void setOnSlideListener(OnSlideListener listener) {
        slideListener = listener;
    }
}
