/*
 * A TextInputLayout that uses the Gotham Book font from the app assets. It turns its error area on
 * or off according to whether the error text is empty, and keeps its own copy of the enabled flag,
 * which isErrorEnabled reports.
 */
package com.ralsalio.android.common.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.util.AttributeSet;

public class DivvyTextInputLayout extends TextInputLayout {

    /**
     * Has no initializer, so if the superclass constructor calls setErrorEnabled, the value
     * written then is kept.
     */
    private boolean errorEnabledFlag;

    public DivvyTextInputLayout(Context context) {
        super(context);
        applyTypeface(context);
    }

    public DivvyTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    public DivvyTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface(context);
    }

    private void applyTypeface(Context context) {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Gotham-Book.otf");
        setTypeface(tf);
    }

    @Override
    public void setError(CharSequence error) {
        super.setError(error);
        // Null or empty text turns the error area off, so clearing the error also disables it.
        setErrorEnabled(!TextUtils.isEmpty(error));
    }

    @Override
    public void setErrorEnabled(boolean enabled) {
        super.setErrorEnabled(enabled);
        errorEnabledFlag = enabled;
    }

    @Override
    public boolean isErrorEnabled() {
        return errorEnabledFlag;
    }
}
