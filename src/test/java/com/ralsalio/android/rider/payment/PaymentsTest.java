/*
 * Tests the payment-card screens under Robolectric against app.server. The tests cover the list's
 * empty, loading and filled states, choosing the default card from the ride screen, deleting with
 * confirmation, and adding a card from the menu or when a ride is requested with none on file.
 * They also cover form and processor refusals. Every test first calls signedInWith, which sets the
 * shared app field. The private helpers read the list rows, the field errors and the server's own
 * card list, so each screen result is also checked against the server.
 */
package com.ralsalio.android.rider.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralsalio.android.rider.ride.CreateRideActivity;
import com.ralsalio.android.rider.ride.RequestRideActivity;
import com.ralsalio.android.rider.ride.widget.DefaultCardWidget;
import com.ralsalio.android.run.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
    /**
     * Set anew by signedInWith at the start of each test; the helpers below read it.
     */
    private AppDriver app;

    @Test
    public void listShowsTheEmptyMessageThenLoadingThenTheCards() {
        signedInWith();
        app.menu("nav_paymentmethod");
        assertEquals("You have no payment cards yet.", shown("textView_emptyMessage").getText().toString());

        app.back();
        app.withCard("4242424242424242").withCard("5555555555554444");
        // While the monitor is held, the list request stays unanswered, so the spinner can be
        // seen. Releasing it and settling lets the answer arrive.
        synchronized (app.server) { // the backend replacement answers nothing while it is held
            app.menu("nav_paymentmethod");
            assertEquals(View.VISIBLE, app.view("progress_loadingList").getVisibility());
        }
        app.settle();
        assertEquals(View.GONE, app.view("progress_loadingList").getVisibility());
        assertEquals(2, list().getChildCount());
        // The first card added is the default; the second is not.
        assertRow(0, "••••••••••••4242", true);
        assertRow(1, "••••••••••••4444", false);
    }

    @Test
    public void tappingACardOnTheDefaultCardScreenMakesItTheDefault() {
        signedInWith("4242424242424242", "5555555555554444");
        later(); // the region arrives; the ride screen shows its default card
        DefaultCardWidget widget = (DefaultCardWidget) app.view("defaultCardView");
        assertTrue(widget.isShown());
        // In the widget, child 1 holds the last four digits and child 0 the card image.
        assertEquals("4242", ((TextView) widget.getChildAt(1)).getText().toString());

        app.tap("defaultCardView");
        // Row 1 is the card ending 4444 in the list that the widget tap opened.
        list().getChildAt(1).performClick();
        app.settle();

        app.current(CreateRideActivity.class);
        assertEquals("4444", ((TextView) widget.getChildAt(1)).getText().toString());
        assertNotNull(((ImageView) widget.getChildAt(0)).getDrawable());
        // Looks up the server's defaultMethod id in its card list, so the server must agree with
        // the widget.
        assertEquals("4444", serverCard(serverList().get("defaultMethod").getAsString()).get("last4").getAsString());
    }

    @Test
    public void deletingACardAsksTwiceShowsProgressAndReloadsTheList() {
        signedInWith("4242424242424242", "5555555555554444");
        app.menu("nav_paymentmethod");
        // A long press opens the options dialog, and its first item leads to the delete
        // confirmation.
        list().getChildAt(0).performLongClick();
        app.settle();
        assertEquals("Card options", ((TextView) app.view("title")).getText().toString());
        ListView options = ((MaterialDialog) app.dialog()).getListView();
        options.performItemClick(options.getChildAt(0), 0, 0);
        app.settle();
        assertEquals("Delete the card ending in 4242?", ((TextView) app.view("content")).getText().toString());

        // Holding the server keeps the delete pending, so the blocking progress text can be read
        // before the answer.
        synchronized (app.server) {
            ((MaterialDialog) app.dialog()).getActionButton(DialogAction.POSITIVE).performClick();
            app.settle();
            assertEquals("Removing card…", ((TextView) app.view("dialog_blocking_text")).getText().toString());
        }
        app.settle();
        // Once the delete is answered, no dialog remains.
        assertEquals(null, app.dialog());
        assertEquals(1, list().getChildCount());
        // The remaining card becomes the default, and the server also keeps only one card.
        assertRow(0, "••••••••••••4444", true);
        assertEquals(1, serverList().getAsJsonObject("methods").getAsJsonArray("data").size());
    }

    @Test
    public void aCardAddedFromThePaymentsMenuIsListed() {
        signedInWith();
        app.menu("nav_paymentmethod").menu("menu_item_addPayment");
        enterCard("4000056655665556", "1230", "123");

        app.current(PaymentsActivity.class);
        assertRow(0, "••••••••••••5556", true);
        // A card added while none exist becomes the server's default.
        assertEquals("5556", serverCard(serverList().get("defaultMethod").getAsString()).get("last4").getAsString());
    }

    @Test
    public void requestingARideWithoutACardAddsOneFirst() {
        signedInWith();
        later();
        // The first location widget in the top bar takes Trafalgar; the second, reached after
        // button_action, takes the British Museum.
        pickPlace((ViewGroup) app.view("overlayBar_top"), 0, "Trafalgar");
        app.tap("button_action");
        later();
        pickPlace((ViewGroup) app.view("overlayBar_top"), 1, "British Museum");
        ViewGroup bookingType = (ViewGroup) ((ViewGroup) app.view("overlayBar_bottom")).getChildAt(1);
        bookingType.getChildAt(0).performClick(); // ride now
        app.settle();

        // With no card on file, choosing ride now leads to the card form. Adding a card there
        // continues to RequestRideActivity.
        enterCard("4000056655665556", "1230", "123");
        app.current(RequestRideActivity.class);
        app.back();
        // The widget is looked up again on the current CreateRideActivity after back().
        DefaultCardWidget widget = app.current(CreateRideActivity.class).findViewById(app.id("defaultCardView"));
        assertEquals("5556", ((TextView) widget.getChildAt(1)).getText().toString());
    }

    @Test
    public void theCardFormRefusesAShortNumberAPastExpiryAndACardTheProcessorRefuses() {
        signedInWith();
        app.menu("nav_paymentmethod").menu("menu_item_addPayment");
        // Ten digits and the expiry 01/20 are both refused on the form, each with its own field
        // error.
        enterCard("4242424242", "0120", "123");
        assertEquals("Enter a valid card number", error("textInputLayout_cardNumber"));
        assertEquals("Enter a valid expiry date", error("textInputLayout_cardExpiry"));

        // This number gets past the form but is refused by the processor. The dialog shows the
        // refusal text, and the server keeps no card.
        enterCard("4242424242424241", "1230", "123");
        app.current(AddPaymentActivity.class);
        assertEquals("Your card number is incorrect.", ((TextView) app.view("content")).getText().toString());
        assertEquals(0, serverList().getAsJsonObject("methods").getAsJsonArray("data").size());
    }

    /**
     * Signs in a fresh AppDriver, attaches each given card in order (so the first becomes the
     * default), then sets the location and starts the app.
     */
    private void signedInWith(String... cards) {
        app = new AppDriver().signedIn("cards@example.com", "Secret123", "+15550100042");
        for (String card : cards) {
            app.withCard(card);
        }
        app.at(51.5074, -0.1278).start();
    }

    /** Lets two seconds of the app's clock pass (the map's debounced pin updates). */
    private void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        app.settle();
    }

    /**
     * Opens the search for the location widget at this index, types the query and taps the first
     * result below the heading. It then lets the debounced map update run.
     */
    private void pickPlace(ViewGroup locationWidgets, int index, String query) {
        locationWidgets.getChildAt(index).findViewById(app.id("viewGroup_container")).performClick();
        app.settle();
        app.type("editText_search", query);
        ((RecyclerView) app.view("recycler_view_search_results")).getChildAt(1).performClick(); // 0 is the heading
        app.settle();
        later();
    }

    /**
     * Types all three fields and submits. Callers then check whether the form or the server
     * refused the card.
     */
    private void enterCard(String number, String expiry, String cvc) {
        app.type("editText_cardNumber", number).type("editText_cardExpiry", expiry).type("editText_cardCvc", cvc)
                .tap("button_addCard");
    }

    private RecyclerView list() {
        return (RecyclerView) app.view("recyclerView_paymentsList");
    }

    /**
     * Checks one list row's masked number, whether its default radio button is checked, and that
     * its logo has a drawable.
     */
    private void assertRow(int index, String maskedNumber, boolean isDefault) {
        View row = list().getChildAt(index);
        assertEquals(maskedNumber, ((TextView) row.findViewById(app.id("textView_cardNumber"))).getText().toString());
        assertEquals(isDefault, ((RadioButton) row.findViewById(app.id("radioButton_default"))).isChecked());
        assertNotNull(((ImageView) row.findViewById(app.id("imageView_cardLogo"))).getDrawable());
    }

    /**
     * Fails if the view is not on screen before its text is used.
     */
    private TextView shown(String idName) {
        TextView view = (TextView) app.view(idName);
        assertTrue(view.isShown());
        return view;
    }

    /**
     * String.valueOf turns a missing error into the text "null", so a field without an error fails
     * with a readable mismatch.
     */
    private String error(String idName) {
        return String.valueOf(((TextInputLayout) app.view(idName)).getError());
    }

    private JsonObject serverList() {
        return app.call("GET", "/riders/payments/list", null, app.token);
    }

    /**
     * Searches the server's card list for this id and throws an AssertionError when no card
     * matches.
     */
    private JsonObject serverCard(String id) {
        JsonArray cards = serverList().getAsJsonObject("methods").getAsJsonArray("data");
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).getAsJsonObject().get("id").getAsString().equals(id)) {
                return cards.get(i).getAsJsonObject();
            }
        }
        throw new AssertionError("no card " + id + " on the server");
    }
}
