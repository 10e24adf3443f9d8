package com.amazon.device.ads;

/**
 * Stand-in for Amazon Mobile Ads' AdRegistration (no ad server here).
 */
public class AdRegistration {
    /**
     * Unlike Amazon's, this ignores the key.
     */
    public static void setAppKey(String key) {
    }
}
