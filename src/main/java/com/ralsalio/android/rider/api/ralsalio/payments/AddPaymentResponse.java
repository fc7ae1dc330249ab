package com.ralsalio.android.rider.api.ralsalio.payments;

import com.ralsalio.android.common.api.DivvyDefaultResponse;

/**
 * Answer to adding a card; nothing in it is read beyond the message.
 */
public class AddPaymentResponse extends DivvyDefaultResponse {
}
