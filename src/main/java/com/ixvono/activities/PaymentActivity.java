package com.ixvono.activities;

import static com.ixvono.utils.Constants.PAYMENT_LINK;

/**
 * The payment page of a request: a {@link ServiceActivity} on the "payment_link" extra, whose
 * page ends on that link plus "/done" once the payment is made.
 */
public class PaymentActivity extends ServiceActivity {

    public PaymentActivity() {
        linkKey = PAYMENT_LINK;
    }
}
