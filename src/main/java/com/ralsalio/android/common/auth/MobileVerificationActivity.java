/*
 * An activity that asks for a four-character verification code and returns it to its caller.
 * onCreate binds the code field, shows the expected length in the details text and wires the
 * verify button to verifyCode. verifyCode either shows an error, or sets RESULT_OK with the
 * trimmed code under the "ExtraCode" extra and finishes.
 */
package com.ralsalio.android.common.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsalio.android.common.R;
import com.ralsalio.android.common.app.BaseActivity;
import com.ralsalio.android.common.helper.text.FixedLengthValidator;
import com.ralsalio.android.common.helper.text.TextWatcherAdapter;
import com.ralsalio.android.common.widget.DivvyTextInputLayout;

public class MobileVerificationActivity extends BaseActivity {

    DivvyTextInputLayout codeLayout;
    EditText codeEditText;
    TextView detailsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_verification);

        codeLayout = (DivvyTextInputLayout) findViewById(R.id.textInputLayout_verificationCode);
        codeEditText = (EditText) findViewById(R.id.editText_verificationCode);
        detailsText = (TextView) findViewById(R.id.textView_verificationDetails);
        detailsText.setText(getString(R.string.label_mobileVerificationCodeDetails, 4));
        // The length 4 is passed to the details string, to this watcher and to the check in
        // verifyCode, so all three must change together.
        codeEditText.addTextChangedListener(new FixedLengthValidator(4));
        // Turns the error off after each edit, so an old message does not stay on screen.
        codeEditText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                codeLayout.setErrorEnabled(false);
            }
        });
        findViewById(R.id.button_verify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode();
            }
        });
    }

    /**
     * Only the trimmed length is checked here. For example, "  1234 " becomes "1234" and is
     * returned, while "123" shows the invalid-code error and keeps the activity open.
     */
    void verifyCode() {
        String code = codeEditText.getText().toString().trim();
        if (code.length() != 4) {
            codeLayout.setError(getString(R.string.error_invalidVerificationCode));
        } else {
            Intent result = new Intent();
            result.putExtra("ExtraCode", code);
            setResult(RESULT_OK, result);
            // Finishes after the exit transition where the platform supports one, and the result
            // set above reaches the caller's onActivityResult.
            ActivityCompat.finishAfterTransition(this);
        }
    }
}
