package com.paypal.android.sdk.payments;

import java.io.Serializable;

/**
 * Stand-in for PayPal's PayPalConfiguration (no payment service here): handed to PayPalService,
 * which takes no payments, so it keeps nothing.
 */
public class PayPalConfiguration implements Serializable {
    public static final String ENVIRONMENT_PRODUCTION = "live";

    public PayPalConfiguration environment(String environment) {
        return this;
    }

    public PayPalConfiguration clientId(String clientId) {
        return this;
    }
}
