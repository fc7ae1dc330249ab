/*
 * Card that shows either a waiting spinner or one or two formatted fares, each with optional
 * notices and a title for the second fare. The inflated layout supplies every child view, and
 * initViews looks each one up once by id; the other methods only change their text and visibility.
 * showWaiting hides the prices, and every price update ends in updatePrices, which hides the
 * spinner again, so callers switch between the two states just by calling these methods.
 */
package com.ralsalio.android.common.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsalio.android.common.R;

public class RidePriceWidget extends CardView {

    /**
     * Shown only while a quote is pending; showWaiting and showPriceRoot always set it and
     * priceRootGroup to opposite visibilities.
     */
    ProgressBar waitingProgress;
    View priceRootGroup;
    /**
     * Wraps the second fare's views and is hidden whenever the second fare is not positive.
     */
    View price2Group;

    TextView priceText;
    TextView priceNoticeText;
    TextView price2Text;
    TextView price2TitleText;
    TextView price2NoticeText;

    public RidePriceWidget(Context context) {
        super(context);
        initViews(context, null);
    }

    public RidePriceWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public RidePriceWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Inflation must come first, because the lookups below find their views among the children
        // it attaches to this card.
        inflate(context, R.layout.widget_ride_price, this);

        priceText = (TextView) findViewById(R.id.textView_price);
        priceNoticeText = (TextView) findViewById(R.id.textView_priceNotice);
        price2Text = (TextView) findViewById(R.id.textView_price2);
        price2TitleText = (TextView) findViewById(R.id.textView_price2Title);
        price2NoticeText = (TextView) findViewById(R.id.textView_price2Notice);
        price2Group = findViewById(R.id.viewGroup_price2);

        priceRootGroup = findViewById(R.id.viewGroup_priceRoot);
        waitingProgress = (ProgressBar) findViewById(R.id.progress_waitingQuote);
    }

    private void showPriceRoot() {
        waitingProgress.setVisibility(GONE);
        priceRootGroup.setVisibility(VISIBLE);
    }

    public void showWaiting() {
        waitingProgress.setVisibility(VISIBLE);
        priceRootGroup.setVisibility(GONE);
    }

    /**
     * Passing 0 as the second fare hides the second-fare group, so only one price is shown.
     */
    public void setPrices(float fare) {
        updatePrices(fare, 0);
    }

    public void updatePrices(float fare1, float fare2) {

        // A fare of 0 or less leaves the text already shown unchanged; for example 12.5 is shown
        // as "$12.50".
        if (fare1 > 0) {
            priceText.setText(String.format("$%.2f", fare1));
        }

        if (fare2 > 0) {
            price2Group.setVisibility(VISIBLE);
            price2Text.setText(String.format("$%.2f", fare2));
        } else {
            price2Group.setVisibility(GONE);
        }

        showPriceRoot();
    }

    /**
     * A null or empty notice or title hides its view, and the fares then go through updatePrices,
     * so a fare2 of 0 hides the second group even when its title and notice were set.
     */
    public void setPriceDetails(float fare, @Nullable String fareNotice, @Nullable String fare2Title, float fare2, @Nullable String fare2Notice) {
        if (TextUtils.isEmpty(fareNotice)) {
            priceNoticeText.setVisibility(GONE);
        } else {
            priceNoticeText.setVisibility(VISIBLE);
            priceNoticeText.setText(fareNotice);
        }

        if (TextUtils.isEmpty(fare2Title)) {
            price2TitleText.setVisibility(GONE);
        } else {
            price2TitleText.setVisibility(VISIBLE);
            price2TitleText.setText(fare2Title);
        }

        if (TextUtils.isEmpty(fare2Notice)) {
            price2NoticeText.setVisibility(GONE);
        } else {
            price2NoticeText.setVisibility(VISIBLE);
            price2NoticeText.setText(fare2Notice);
        }

        updatePrices(fare, fare2);
    }
}
