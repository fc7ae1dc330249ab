/*
 * Screen where the rider types a mobile confirmation code. On Done, a code of exactly MAX_LENGTH
 * characters after trimming is returned to the caller as the "ExtraCode" extra with RESULT_OK. Any
 * other length shows an error on the input layout until the next edit.
 */
package com.ralsalio.android.rider.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsalio.android.common.app.BaseActivity;
import com.ralsalio.android.common.helper.text.FixedLengthValidator;
import com.ralsalio.android.common.helper.text.TextWatcherAdapter;
import com.ralsalio.android.common.widget.DivvyTextInputLayout;
import com.ralsalio.android.rider.R;

public class MobileVerificationActivity extends BaseActivity {

    DivvyTextInputLayout inputLayout;
    EditText codeInput;
    TextView hintView;

    /**
     * Used as the validator limit, as the exact required length and as the number shown in the
     * hint.
     */
    static final int MAX_LENGTH = 4;

    @NonNull
    public static Intent newIntent(Context context) {
        // Carries no extras; the caller gets the code back as a result, so it must start this
        // activity for a result.
        return new Intent(context, MobileVerificationActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_verfication);

        inputLayout = (DivvyTextInputLayout) findViewById(R.id.mobile_verification_code_layout);
        codeInput = (EditText) findViewById(R.id.mobile_verification_code_input);
        hintView = (TextView) findViewById(R.id.mobile_verification_code_hint);


        hintView.setText(getString(R.string.HelperTextMobileConfirmCode, MAX_LENGTH));
        codeInput.addTextChangedListener(new FixedLengthValidator(MAX_LENGTH));
        codeInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears the mismatch error, so it stays visible only until the rider
                // types again.
                inputLayout.setErrorEnabled(false);
            }
        });
        findViewById(R.id.mobile_verification_code_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitCode();
            }
        });

    }

    void submitCode() {
        // Trimming means surrounding spaces are not counted: "1234 " is accepted as "1234", while
        // "123" has length 3 and is rejected.
        String input = codeInput.getText().toString().trim();
        if (input.length() != MAX_LENGTH) {
            inputLayout.setError(getString(R.string.ErrorMobileConfirmCodeMismatch));
        } else {
            Intent data = new Intent();
            data.putExtra("ExtraCode", input);
            // The result must be set before finishing, or the caller receives RESULT_CANCELED
            // without the code.
            setResult(RESULT_OK, data);
            ActivityCompat.finishAfterTransition(this);
        }
    }
}
