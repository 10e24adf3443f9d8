package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for Amazon Mobile Ads' AdLayout: no ad server can be reached here, so every load
 * reports no fill to its listener on the main thread.
 */
public class AdLayout extends View implements Ad {
    private AdListener listener;

    public AdLayout(Context context) {
        super(context);
    }

    public void setListener(AdListener l) {
        listener = l;
    }

    /**
     * Unlike Amazon's AdLayout, this never requests an ad and always fails.
     */
    public boolean loadAd(AdTargetingOptions options) {
        Log.i("AdView", "Amazon asked: no fill");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(AdLayout.this, new AdError());
            }
        });
        return true;
    }

    public void destroy() {
    }
}
