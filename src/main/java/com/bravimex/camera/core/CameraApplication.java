package com.bravimex.camera.core;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.bravimex.apps.library.AnalyticsHelper;
import com.bravimex.apps.library.ApeAppsPromotion;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Holds the analytics and promotion helpers that the screens share, and sets up the image loader
 * and the lock screen receiver once per process.
 */
public class CameraApplication extends Application {

    private AnalyticsHelper analyticsHelper;
    private ApeAppsPromotion apeAppsPromotion;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built here, before any activity starts, so getAnalyticsHelper never returns null to a
        // screen.
        analyticsHelper = new AnalyticsHelper(this, getString(R.string.analytics_id), getString(R.string.app_name));
        apeAppsPromotion = new ApeAppsPromotion();

        // The image loader must be initialised once before any screen displays an image through
        // it.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // Screen-off is only delivered to receivers registered at run time, not to the manifest's.
        registerReceiver(new LockScreenReceiver(), new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    public AnalyticsHelper getAnalyticsHelper() {
        return analyticsHelper;
    }

    public ApeAppsPromotion getApeAppsPromotion() {
        return apeAppsPromotion;
    }
}
