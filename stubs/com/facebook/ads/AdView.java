package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for Facebook Audience Network's AdView: no ad server can be reached here, so every
 * load reports an error (no fill) to its listener on the main thread.
 */
public class AdView extends View implements Ad {
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
    }

    public void setAdListener(AdListener l) {
        listener = l;
    }

    public void loadAd() {
        Log.i("AdView", "Facebook asked: no fill");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Carries no code or message, unlike Facebook's AdError.
                listener.onError(AdView.this, new AdError());
            }
        });
    }

    @Override
    public void destroy() {
    }
}
