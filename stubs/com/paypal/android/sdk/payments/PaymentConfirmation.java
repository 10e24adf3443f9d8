package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for PayPal's PaymentConfirmation (no payment service here): PaymentActivity never
 * gives one, so only a caller's own code makes it.
 */
public class PaymentConfirmation implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing; PayPal's parcels the confirmation's details.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
