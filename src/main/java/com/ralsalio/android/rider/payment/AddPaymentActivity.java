/*
 * Turns typed card details into a saved payment method and returns it to the caller. onCreate
 * binds the fields, attaches the number and expiry validators, and clears each field's error as it
 * is edited. A tap on add runs onAddCardTap, which checks number, expiry and CVC; if all pass,
 * addCard asks the processor for a token. addPaymentMethod then sends the token to the server,
 * reloads the card list, and findAddedCard picks the card to return. A blocking dialog covers the
 * whole chain from tokenizing to the final answer or error, and the onboarding extra decides
 * between the skip button and the Up arrow.
 */
package com.ralsalio.android.rider.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.InputFilter;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import bolts.Continuation;
import bolts.Task;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralsalio.android.common.R;
import com.ralsalio.android.common.app.BaseActivity;
import com.ralsalio.android.common.helper.text.TextHelper;
import com.ralsalio.android.common.helper.text.TextWatcherAdapter;
import com.ralsalio.android.common.widget.DivvyTextInputLayout;
import com.ralsalio.android.rider.Graph;
import com.ralsalio.android.rider.api.RalsaLioApiClient;
import com.ralsalio.android.rider.api.ralsalio.payments.AddPaymentResponse;
import com.ralsalio.android.rider.api.ralsalio.payments.PaymentMethodsResponse;
import com.ralsalio.android.rider.model.Card;
import com.ralsalio.android.rider.payment.helper.CreditCardExpiryValidator;
import com.ralsalio.android.rider.payment.helper.CreditCardHelper;
import com.ralsalio.android.rider.payment.helper.CreditCardNumberValidator;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Token;

import io.card.payment.CardType;

/**
 * Card entry screen. The card is turned into a token by the card processor, the token is added to
 * the rider's payment methods, and the added card is returned as "ExtraCard" with RESULT_OK.
 */
public class AddPaymentActivity extends BaseActivity {

    /**
     * Starts the screen outside onboarding: the Up arrow is shown and the skip button is gone.
     */
    @NonNull
    public static Intent createIntent(Context context) {
        return newIntent(context, false);
    }

    /**
     * During onboarding (right after sign-up) the card is optional: a skip button leaves with
     * RESULT_CANCELED, and there is no Up arrow.
     */
    @NonNull
    public static Intent newIntent(Context context, boolean onboarding) {
        Intent intent = new Intent(context, AddPaymentActivity.class);
        // Read back in onCreate, where a missing extra counts as false.
        intent.putExtra(ExtraOnboarding, onboarding);
        return intent;
    }

    /**
     * Bound in onCreate; the tap and watcher code assumes they are set.
     */
    DivvyTextInputLayout cardNumberLayout;
    EditText cardNumberEditText;
    ImageView cardTypeImageView;
    DivvyTextInputLayout cardExpiryLayout;
    EditText cardExpiryEditText;
    DivvyTextInputLayout cardCvcLayout;
    EditText cardCvcEditText;

    /**
     * Format the input while typing; the expiry validator also keeps the parsed month and year.
     */
    final CreditCardNumberValidator cardNumberValidator = new CreditCardNumberValidator();
    final CreditCardExpiryValidator cardExpiryValidator = new CreditCardExpiryValidator();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_payment);

        // Defaults to false when the activity is started without the extra.
        final boolean onboarding = getIntent().getBooleanExtra(ExtraOnboarding, false);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_add_payment);
            // Hidden during onboarding, where skip is the only way to leave without a card.
            actionBar.setDisplayHomeAsUpEnabled(!onboarding);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }

        cardNumberLayout = (DivvyTextInputLayout) findViewById(R.id.textInputLayout_cardNumber);
        cardNumberEditText = (EditText) findViewById(R.id.editText_cardNumber);
        cardTypeImageView = (ImageView) findViewById(R.id.imageView_cardType);
        cardExpiryLayout = (DivvyTextInputLayout) findViewById(R.id.textInputLayout_cardExpiry);
        cardExpiryEditText = (EditText) findViewById(R.id.editText_cardExpiry);
        cardCvcLayout = (DivvyTextInputLayout) findViewById(R.id.textInputLayout_cardCvc);
        cardCvcEditText = (EditText) findViewById(R.id.editText_cardCvc);

        // The same validator object serves as the input filter and as a text watcher, so it is
        // registered in both roles; the expiry field below is set up the same way.
        cardNumberEditText.setFilters(new InputFilter[]{cardNumberValidator});
        cardNumberEditText.addTextChangedListener(cardNumberValidator);
        // After each edit the number error is cleared and the type icon is recomputed from the
        // digits typed so far.
        cardNumberEditText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                cardNumberLayout.setErrorEnabled(false);
                // card.io has no image for an unknown type, which clears the icon.
                cardTypeImageView.setImageBitmap(getCardType().imageBitmap(AddPaymentActivity.this));
            }
        });
        cardExpiryEditText.setFilters(new InputFilter[]{cardExpiryValidator});
        cardExpiryEditText.addTextChangedListener(cardExpiryValidator);
        cardExpiryEditText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                cardExpiryLayout.setErrorEnabled(false);
            }
        });
        // The CVC field has no filter or formatter; its content is checked only on tap.
        cardCvcEditText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                cardCvcLayout.setErrorEnabled(false);
            }
        });

        findViewById(R.id.button_addCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddCardTap();
            }
        });
        View skipButton = findViewById(R.id.button_skip);
        // Visible only during onboarding; the listener is set either way.
        skipButton.setVisibility(onboarding ? View.VISIBLE : View.GONE);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No data intent is set, so the caller gets no card.
                setResult(RESULT_CANCELED);
                ActivityCompat.finishAfterTransition(AddPaymentActivity.this);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // No result is set here, so the caller receives the default RESULT_CANCELED.
                ActivityCompat.finishAfterTransition(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    final String getCardNumber() {
        // The type check, the length check and the token all use this stripped value rather than
        // the formatted text in the field.
        return TextHelper.stripNonDigits(cardNumberEditText.getText().toString());
    }

    final CardType getCardType() {
        // card.io infers the type from the leading digits and gives INSUFFICIENT_DIGITS when too
        // few have been typed to decide.
        return CardType.fromCardNumber(getCardNumber());
    }

    /**
     * Every field is checked; focus goes to the first invalid one in the order number, expiry,
     * CVC.
     */
    void onAddCardTap() {
        // Number, type and CVC are read once, so all three checks see the same snapshot of the
        // fields.
        final String number = getCardNumber();
        final CardType cardType = getCardType();
        final String cvc = cardCvcEditText.getText().toString().trim();
        // Holds the first invalid field; later failures still get an error set but do not take
        // focus.
        View focusView = null;

        // The length must be the full length of a known type, e.g. 16 digits for Visa.
        if (cardType == CardType.UNKNOWN || cardType == CardType.INSUFFICIENT_DIGITS
                || number.length() != cardType.numberLength()) {
            cardNumberLayout.setError(getString(R.string.error_invalidCardNumber));
            focusView = cardNumberLayout;
        }
        // Month and year come from the expiry validator's fields, which it fills while the rider
        // types, not from the field's text at tap time.
        if (!CreditCardHelper.isValidExpiry(cardExpiryValidator.month, cardExpiryValidator.year)) {
            cardExpiryLayout.setError(getString(R.string.error_invalidCardExpiry));
            if (focusView == null) {
                focusView = cardExpiryLayout;
            }
        }
        // An unknown type has no CVC length (-1); then 3 or 4 digits are accepted.
        int cvcLength = cardType.cvvLength();
        // The CVC must be all digits, so an empty field fails. For a known type the length must
        // match exactly: card.io gives Visa 3, so "1234" fails, and AmEx 4, so "123" fails.
        if (!cvc.matches("\\d+") || (cvcLength > 0 ? cvc.length() != cvcLength : cvc.length() < 3 || cvc.length() > 4)) {
            cardCvcLayout.setError(getString(R.string.error_invalidCardCvc));
            if (focusView == null) {
                focusView = cardCvcLayout;
            }
        }

        // All errors are already shown at this point; focus only moves to the first one.
        if (focusView != null) {
            focusView.requestFocus();
        } else {
            // Reached only when all three checks passed.
            addCard(number, cardExpiryValidator.month, cardExpiryValidator.year, cvc);
        }
    }

    /**
     * Token first (the callback runs on the main thread), then the server call with that token.
     */
    private void addCard(final String number, int month, int year, String cvc) {
        // Shown before tokenizing, and hidden either on a token error or at the end of the server
        // chain.
        showBlockingDialog(R.string.dialog_adding_card);
        // A new processor client is made on each tap with the current environment's publishable
        // key, and the raw digits go into the processor's own Card type.
        new Stripe(Graph.currentEnvironmentManager().getPublishableKey()).createToken(
                new com.stripe.android.model.Card(number, month, year, cvc), new TokenCallback() {
                    @Override
                    public void onError(Exception error) {
                        hideBlockingDialog();
                        showError(error);
                    }

                    @Override
                    public void onSuccess(Token token) {
                        // The number already has the full length of a known type, so it has more
                        // than four digits; those last four are kept to find the card later.
                        addPaymentMethod(token.getId(), number.substring(number.length() - 4));
                    }
                });
    }

    /**
     * The add answer carries no card, so the list is reloaded and the added card is looked up
     * there.
     */
    private void addPaymentMethod(String token, final String last4) {
        // onSuccessTask skips the reload when adding fails, and that failure reaches the
        // continueWith below unchanged.
        RalsaLioApiClient.addPaymentMethod(token)
                .onSuccessTask(new Continuation<AddPaymentResponse, Task<PaymentMethodsResponse>>() {
                    @Override
                    public Task<PaymentMethodsResponse> then(Task<AddPaymentResponse> task) {
                        return RalsaLioApiClient.getPaymentMethods();
                    }
                })
                .continueWith(new Continuation<PaymentMethodsResponse, Object>() {
                    @Override
                    public Object then(Task<PaymentMethodsResponse> task) {
                        // Hidden in both branches, since this is the chain's last step.
                        hideBlockingDialog();
                        if (task.isFaulted()) {
                            showError(task.getError());
                        } else {
                            Intent intent = new Intent();
                            // The card may be null when the list has no cards; the caller still
                            // gets RESULT_OK, with a null "ExtraCard".
                            intent.putExtra("ExtraCard", findAddedCard(task.getResult(), last4));
                            setResult(RESULT_OK, intent);
                            ActivityCompat.finishAfterTransition(AddPaymentActivity.this);
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * The default card if it ends in last4, else the last listed card that does, else the
     * default card (null when the list has none).
     */
    @Nullable
    private static Card findAddedCard(@Nullable PaymentMethodsResponse response, String last4) {
        // An answer without a card list yields null rather than a guess.
        if (response == null || response.getMethods() == null || response.getMethods().getData() == null) {
            return null;
        }
        Card defaultCard = response.getDefaultCard();
        // The default card is checked first because several saved cards may end in the same four
        // digits.
        if (defaultCard != null && last4.equals(defaultCard.getLast4())) {
            return defaultCard;
        }
        Card added = null;
        // The last match wins. For example, with cards A and B both ending in 4242 and a default
        // ending in 1111, B is returned.
        for (Card card : response.getCards()) {
            if (last4.equals(card.getLast4())) {
                added = card;
            }
        }
        // Falls back to the default card even when its last four digits do not match.
        return added != null ? added : defaultCard;
    }

    final void showError(Exception error) {
        // Shows the exception's localized message in a dialog with a single OK button; the screen
        // stays open for another try.
        new MaterialDialog.Builder(this)
                .content(error.getLocalizedMessage())
                .positiveText(android.R.string.ok)
                .show();
    }

    /**
     * The one key shared by newIntent and onCreate for the onboarding flag.
     */
    private static final String ExtraOnboarding = "ExtraOnboarding";
}
