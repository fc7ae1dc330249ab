package com.ralsalio.android.common.helper.text;

import android.text.InputFilter;
import android.text.TextWatcher;

/**
 * Custom TextWatcher & InputFilter for validation on EditText
 */
public interface Validator extends InputFilter, TextWatcher {
}
