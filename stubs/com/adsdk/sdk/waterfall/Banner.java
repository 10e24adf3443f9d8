package com.adsdk.sdk.waterfall;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for MobFox's waterfall Banner: no ad server can be reached here, so every load reports
 * that no ad was found to its listener on the main thread.
 */
public class Banner extends View {
    public interface Listener {
        void onAdLoaded();

        void onAdNotFound();
    }

    private Listener listener;

    public Banner(Context context) {
        super(context);
    }

    public void setPublicationId(String id) {
    }

    public void setWaterfallBannerListener(Listener l) {
        listener = l;
    }

    /**
     * Unlike MobFox's Banner, this never requests an ad and always reports none found.
     */
    public void loadAd() {
        Log.i("AdView", "MobFox asked: no fill");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdNotFound();
            }
        });
    }
}
