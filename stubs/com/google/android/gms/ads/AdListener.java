package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's AdListener (no ad server here): the callbacks AdView makes.
 */
public abstract class AdListener {
    /**
     * Fewer callbacks than AdMob's, which also reports ads opening and closing.
     */
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
