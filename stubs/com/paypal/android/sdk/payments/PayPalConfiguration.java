package com.paypal.android.sdk.payments;

import java.io.Serializable;

/**
 * Stand-in for PayPal's PayPalConfiguration (no payment service here): the environment and the
 * client id handed to PayPalService.
 */
public class PayPalConfiguration implements Serializable {
    public static final String ENVIRONMENT_PRODUCTION = "live";

    private String environment;
    private String clientId;

    public PayPalConfiguration environment(String environment) {
        this.environment = environment;
        return this;
    }

    public PayPalConfiguration clientId(String clientId) {
        this.clientId = clientId;
        return this;
    }
}
