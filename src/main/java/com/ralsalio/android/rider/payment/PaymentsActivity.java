/*
 * Shows the rider's saved payment cards in a list fragment and hands a default card back to
 * whoever started this screen. Creation fetches payment methods from the API client; on the UI
 * thread the result either shows an error dialog or records the default card and pushes the cards
 * into the fragment. The menu opens the add-payment screen, and a successful return from it
 * triggers a reload. The fragment reports back through OnCardListener: picking a card that is not
 * the recorded default asks the API to make it default and finishes with it in
 * "ExtraNewDefaultCard", and a deletion reloads. Pressing back also returns the recorded default
 * under that key.
 */
package com.ralsalio.android.rider.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import bolts.Continuation;
import bolts.Task;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralsalio.android.common.R;
import com.ralsalio.android.common.app.BaseActivity;
import com.ralsalio.android.rider.api.RalsaLioApiClient;
import com.ralsalio.android.rider.api.ralsalio.payments.PaymentMethodsResponse;
import com.ralsalio.android.rider.model.Card;

public class PaymentsActivity extends BaseActivity implements PaymentsListFragment.OnCardListener {

    /**
     * Builds an explicit intent for this screen; it needs no extras.
     */
    @NonNull
    public static Intent createIntent(Context context) {
        return new Intent(context,PaymentsActivity.class);
    }

    /**
     * Looked up from the inflated layout in onCreate before the first load, because the load
     * callback writes the cards through it.
     */
    PaymentsListFragment listFragment;

    /**
     * The default card as last reported by the server or by the add screen; null until one of
     * those arrives, and onCardSelected compares taps against it by id.
     */
    @Nullable Card defaultCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set content
        setContentView(R.layout.activity_payments);

        // bind views
        ButterKnife.bind(this);

        // set action bar
        ActionBar actionBar = getSupportActionBar();
        // The next two lines dereference the action bar, so the theme must supply one.
        assert(actionBar!=null);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_up_24dp);

        // Only valid after setContentView, since the fragment comes from the activity's layout.
        listFragment = (PaymentsListFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_payments);

        loadPaymentMethods();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_payments, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The two handled items leave result true so the event counts as consumed; anything else
        // is decided by the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes the screen without calling setResult, unlike the back button.
                ActivityCompat.finishAfterTransition(this);
                break;
            case R.id.menu_item_addPayment:
                openAddPayment();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void openAddPayment() {
        // Start the AddPaymentActivity and wait for result
        startActivityForResult(AddPaymentActivity.createIntent(this),1);
    }

    protected void loadPaymentMethods() {
        // Task.UI_THREAD_EXECUTOR runs the callback on the main thread, so it may show dialogs and
        // update the fragment's views.
        RalsaLioApiClient.getPaymentMethods().continueWith(new Continuation<PaymentMethodsResponse, Object>() {
            @Override
            public Object then(Task<PaymentMethodsResponse> task) {

                // One branch shows the localized message of task.getError() in a dialog. The other stores
                // the default card and fills the list.
                if (task.isFaulted()) {
                    new MaterialDialog.Builder(PaymentsActivity.this)
                            .content(task.getError().getLocalizedMessage())
                            .positiveText(android.R.string.ok)
                            .build()
                            .show();
                }
                else if (task.isCompleted()) {
                    PaymentMethodsResponse paymentMethods = task.getResult();
                    // Each successful load replaces the default card with the server's view of it.
                    defaultCard = paymentMethods.getDefaultCard();
                    listFragment.setCards(paymentMethods.getCards());
                }


                // The returned value is not used by any caller; it only satisfies the Continuation
                // signature.
                return task.makeVoid();
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // The card returned by the add screen is held as default until the reload
                    // below finishes, which then overwrites it with the server's default card.
                    defaultCard = data.getParcelableExtra("ExtraCard");
                    loadPaymentMethods();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCardSelected(Card card) {
        // Example: with a recorded default of id "a", tapping card "a" finishes as RESULT_CANCELED
        // with no API call; any other id sets a new default. TextUtils.equals also treats two null
        // ids as equal.
        if (defaultCard!=null && TextUtils.equals(defaultCard.getId(),card.getId()))
            setResult(RESULT_CANCELED);
        else {
            // The returned task is not awaited, so the result is set and the screen closes whether
            // or not the request succeeds.
            RalsaLioApiClient.setDefaultPaymentMethod(card.getId());

            Intent intent = new Intent();
            intent.putExtra("ExtraNewDefaultCard",card);
            setResult(RESULT_OK,intent);
        }
        ActivityCompat.finishAfterTransition(this);
    }

    @Override
    public void onCardDeleted(Card card) {
        // The fragment has already removed the card on the server; reloading refreshes both the
        // list and the default card.
        loadPaymentMethods();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Back always reports RESULT_OK, carrying the recorded default, which is null if no load
        // or add result has arrived yet.
        intent.putExtra("ExtraNewDefaultCard",defaultCard);
        setResult(RESULT_OK,intent);
        super.onBackPressed();
    }
}
