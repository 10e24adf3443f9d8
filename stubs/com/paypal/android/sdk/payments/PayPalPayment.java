package com.paypal.android.sdk.payments;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Stand-in for PayPal's PayPalPayment (no payment service here): what is to be paid.
 */
public class PayPalPayment implements Serializable {
    private final BigDecimal amount;
    private final String currencyCode;

    /**
     * Drops description and intent; PayPal's payment keeps both.
     */
    public PayPalPayment(BigDecimal amount, String currencyCode, String shortDescription, String paymentIntent) {
        this.amount = amount;
        this.currencyCode = currencyCode;
    }

    public BigDecimal getAmountAsLocalDecimal() {
        return amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
