/*
 * Shows a payment card as a horizontal row: a fixed-width card image on the left and the card's
 * last four digits in white text on the right. The layout is built in code rather than inflated.
 * setCard swaps the image and text between a card's own values and a placeholder, and getCard
 * returns whatever was last set.
 */
package com.ralsalio.android.rider.ride.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsalio.android.common.R;
import com.ralsalio.android.rider.model.Card;

public class DefaultCardWidget extends LinearLayout {

    ImageView cardImageView;
    TextView last4TextView;

    /**
     * Null means no card is shown; setCard(null) then displays the placeholder image and the "no
     * card" label.
     */
    @Nullable private Card card;

    public DefaultCardWidget(Context context) {
        super(context);
        initViews(context);
    }

    public DefaultCardWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DefaultCardWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public DefaultCardWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * Every constructor calls this, so the two children always exist before setCard or getCard can
     * run, and the widget starts in the null-card state.
     */
    private void initViews(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.background_default_card);

        final Resources res = getResources();

        cardImageView = new ImageView(context);

        // The image has a fixed pixel width and wraps its height, so card bitmaps of different
        // sizes take the same horizontal space.
        final int imageWidth = res.getDimensionPixelOffset(R.dimen.default_card_image_width);
        final LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageWidth,
                                                                                    ViewGroup.LayoutParams.WRAP_CONTENT);
        // Read from the quarter-size margin dimension, and halfMargin halves it: 8px
        // gives 8px left and right of the image and 4px above and below.
        final int margin = res.getDimensionPixelOffset(R.dimen.activity_marginQuarterSize);
        final int halfMargin = margin / 2;
        imageParams.setMargins(margin, halfMargin, margin, halfMargin);

        last4TextView = new TextView(context);
        // The typeface is loaded from the app's assets each time a widget is constructed.
        last4TextView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Gotham-Book.otf"));
        last4TextView.setTextColor(ContextCompat.getColor(context, android.R.color.white));
        // Right padding equal to the image's side margin keeps the digits off the right edge, so
        // the row's spacing is symmetric.
        last4TextView.setPadding(0, 0, margin, 0);

        // The add order decides the horizontal order: the image is added first, so it sits left of
        // the text.
        addView(cardImageView, imageParams);
        addView(last4TextView);

        // Initialize with default values
        setCard(null);
    }

    public void setCard(Card card) {
        this.card = card;
        if (this.card != null) {
            // The card type builds the bitmap from the image view's context; a non-null card is
            // assumed to have a non-null type.
            cardImageView.setImageBitmap(this.card.getCardType().imageBitmap(cardImageView.getContext()));
            last4TextView.setText(this.card.getLast4());
        } else {
            cardImageView.setImageResource(R.drawable.card_placeholder);
            last4TextView.setText(R.string.label_no_card);
        }
    }

    @Nullable
    public Card getCard() {
        return card;
    }
}
