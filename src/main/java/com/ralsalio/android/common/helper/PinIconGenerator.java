package com.ralsalio.android.common.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsalio.android.common.R;

/**
 * Draws arbitrary text onto a pin drawable provided by a {@code R.layout.pin_layout} layout.
 */
public class PinIconGenerator {

	// overridden by the values passed to generate()
	private int textColor;
	private int backgroundColor;

	private Context context;
	private ViewGroup container;
    private TextView textView;


    /**
     * The pin view is inflated once without a parent, so the root's layout_* attributes are
     * ignored. Every generate() call reuses and overwrites it, so calls must not overlap.
     */
    public PinIconGenerator(Context context) {

        this.context = context;
        container = (ViewGroup) LayoutInflater.from(this.context)
                .inflate(R.layout.pin_layout, null);
        // If the layout has no such id, textView is null and only the background gets tinted.
        textView = (TextView) container.findViewById(R.id.textView_pinText);
        textColor = ContextCompat.getColor(context, android.R.color.white);
        backgroundColor = ContextCompat.getColor(context, android.R.color.black);
    }

    /**
     * Renders text onto the provided pin icon resource using the provided background and text colors.
     * @param textColor text color
     * @param backgroundColor pin icon's background color
     * @param textSize font size for the pin icon's body text
	 * @param text content of the pin icon
	 * @return the rendered pin icon
	 */
    public Bitmap generate(@ColorInt int backgroundColor,
                           @ColorInt int textColor,
                           float textSize,
                           String text) {

		// Background colour comes first in the argument list.
		this.backgroundColor = backgroundColor;
		this.textColor = textColor;

		if (textView != null) {
            // A size of 0 or less keeps the previous size. Sizes are in dp, so the user's font
            // scale does not apply.
            if (textSize > 0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            }
            textView.setText(text);
			textView.setTextColor(this.textColor);
		}

		if (container != null) {
			// mutate() keeps the tint off other users of the same drawable. SRC_IN keeps the pin's
			// shape and fills it with the colour. The layout root must have a background.
			container.getBackground()
			.mutate()
            .setColorFilter(this.backgroundColor, PorterDuff.Mode.SRC_IN);
		}

		return renderToBitmap();

	}

	private Bitmap renderToBitmap() {
        // UNSPECIFIED lets the pin take its own content size. A measured width or height of 0
        // makes createBitmap throw IllegalArgumentException.
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0,
                                                           View.MeasureSpec.UNSPECIFIED);

        container.measure(measureSpec,
                          measureSpec);
        int measuredWidth = container.getMeasuredWidth();
        int measuredHeight = container.getMeasuredHeight();

        // Layout is needed before draw(), because the view is never attached to a window.
        container.layout(0, 0, measuredWidth, measuredHeight);
        Bitmap bitmap = Bitmap.createBitmap(measuredWidth,
                                            measuredHeight,
                                            Bitmap.Config.ARGB_8888);
        // Areas outside the pin shape stay see-through on the map.
        bitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(bitmap);
        container.draw(canvas);

        return bitmap;
	}

}
