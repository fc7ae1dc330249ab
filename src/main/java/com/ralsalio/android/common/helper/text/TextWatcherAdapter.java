package com.ralsalio.android.common.helper.text;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A {@link TextWatcher} with empty methods, so subclasses override only the callbacks they need.
 */
public class TextWatcherAdapter implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
