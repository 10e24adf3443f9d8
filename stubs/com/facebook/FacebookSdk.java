package com.facebook;

import android.content.Context;

/**
 * Stand-in for Facebook's SDK entry point (no Facebook sign-in here).
 */
public final class FacebookSdk {
    /**
     * Empty here, unlike Facebook's, which sets up the SDK.
     */
    public static void sdkInitialize(Context context) {
    }
}
