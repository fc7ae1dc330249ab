/*
 * An AutoCompleteTextView with an end icon that shows whether its text passes the installed
 * Validator: the accent icon when valid, the normal one otherwise. Both icons come from XML
 * attributes. Only when both are given does it draw an icon and check again after each text
 * change.
 */
package com.ralsalio.android.common.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.ralsalio.android.common.R;
import com.ralsalio.android.common.helper.text.TextWatcherAdapter;

public class IconifiedEditText extends AutoCompleteTextView {

    private Drawable normalIcon;
    private Drawable accentIcon;

    public IconifiedEditText(Context context) {
        super(context);
        loadIcons(null);
    }

    public IconifiedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadIcons(attrs);
    }

    public IconifiedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadIcons(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IconifiedEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadIcons(attrs);
    }

    private void loadIcons(@Nullable AttributeSet attrs) {
        // Views built in code have no attributes, so both icons stay null and no icon or watcher
        // is set up.
        if (attrs != null) {
            TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs,
                    R.styleable.IconifiedEditText, 0, 0);

            try {
                normalIcon = typedArray.getDrawable(R.styleable.IconifiedEditText_iconNormal);
                accentIcon = typedArray.getDrawable(R.styleable.IconifiedEditText_iconAccent);
            } finally {
                typedArray.recycle();
            }
        }

        // If either icon is missing, nothing is drawn and refreshIcon is never called
        // automatically.
        if (normalIcon != null && accentIcon != null) {
            refreshIcon();
            addTextChangedListener(new TextWatcherAdapter() {
                @Override
                public void afterTextChanged(Editable s) {
                    refreshIcon();
                }
            });
        }
    }

    public void refreshIcon() {
        Drawable icon = normalIcon;
        // Without a validator the normal icon is shown. A validator set later takes effect only at
        // the next text change or an explicit call.
        if (getValidator() != null && getValidator().isValid(getText())) {
            icon = accentIcon;
        }

        setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
    }

    /**
     * Accepts every text, so installing it makes the accent icon show for any content, including
     * empty text.
     */
    public static class ValidatorAdapter implements Validator {
        @Override
        public boolean isValid(CharSequence text) {
            return true;
        }

        @Override
        public CharSequence fixText(CharSequence invalidText) {
            return null;
        }
    }
}
