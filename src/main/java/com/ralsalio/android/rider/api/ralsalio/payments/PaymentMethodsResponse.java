/*
 * Wraps a rider's payment methods together with the id of the default method. The two card helpers
 * match each card's id against defaultMethod, either to flag the matching cards or to return the
 * first match.
 */
package com.ralsalio.android.rider.api.ralsalio.payments;

import com.ralsalio.android.common.api.DivvyDefaultResponse;
import com.ralsalio.android.rider.model.Card;
import com.ralsalio.android.rider.model.PaymentMethods;

import java.util.Arrays;
import java.util.List;

public class PaymentMethodsResponse extends DivvyDefaultResponse{

    private PaymentMethods methods;
    private String defaultMethod;

    public PaymentMethods getMethods() {
        return methods;
    }

    public void setMethods(PaymentMethods methods) {
        this.methods = methods;
    }

    public String getDefaultMethod() {
        return defaultMethod;
    }

    public void setDefaultMethod(String defaultMethod) {
        this.defaultMethod = defaultMethod;
    }

    /**
     * Requires methods to be set. Arrays.asList returns a fixed-size view over the same array, so
     * setIsDefault changes the Card objects held in methods. This method only sets flags to true
     * and never clears them. A null defaultMethod matches no card.
     */
    public List<Card> getCards() {
        List<Card> cards = Arrays.asList(methods.getData());

        for (Card card : cards) {
            if (card.getId().equals(defaultMethod)) {
                card.setIsDefault(true);
            }
        }
        return cards;
    }

    /**
     * Returns the first card whose id equals defaultMethod, or null when none matches, including
     * when defaultMethod is null.
     */
    public Card getDefaultCard() {
        for (Card card : methods.getData()) {
            if (card.getId().equals(defaultMethod)) {
                return card;
            }
        }
        return null;
    }

}
