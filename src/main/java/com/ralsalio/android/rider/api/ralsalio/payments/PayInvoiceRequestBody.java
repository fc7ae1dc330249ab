/*
 * Request body that carries only the gratuity to add when an invoice is paid.
 */
package com.ralsalio.android.rider.api.ralsalio.payments;

public class PayInvoiceRequestBody {

    private float gratuity;

    public PayInvoiceRequestBody(float gratuity) {
        this.gratuity = gratuity;
    }

    public float getGratuity() {
        return gratuity;
    }

    public void setGratuity(float gratuity) {
        this.gratuity = gratuity;
    }
}
