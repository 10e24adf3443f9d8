/*
 * Runs the camera screen. onCreate themes the window, tracks the install and the screen, and wires
 * the four buttons to onClick. It also sets up the premium helper, the banner for non-premium
 * users only, and the featured app icon. The camera is opened and wrapped in a fresh preview on
 * each onResume and released on each onPause, so camera and preview are valid only between the
 * two. Menu choices toggle the lock screen preference, start ad removal or show fan mail.
 */
package com.bravimex.camera.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravimex.apps.library.AnalyticsHelper;
import com.bravimex.apps.library.BannerAdHelper;
import com.bravimex.apps.library.FanmailHelper;
import com.bravimex.apps.library.FeaturedApp;
import com.bravimex.apps.library.ThemeSetter;
import com.pelvivia.apeappsbillinglibrary.PremiumHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The launcher screen: a live camera preview with exposure and shutter controls, the way to the
 * saved pictures and the lock screen option, with the featured app, the banner while the app is
 * not premium, and the ad removal upgrade.
 */
public class CameraActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Non-null only between onResume and onPause.
     */
    private Camera camera;
    private CameraPreview preview;
    private AnalyticsHelper ah;
    private PremiumHelper premiumHelper;
    /**
     * Stays null when the user was premium at creation, hence the guard in every lifecycle method.
     */
    private BannerAdHelper bannerAdHelper;
    private RelativeLayout adArea;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fetched from the application first, so this screen shares the process-wide helper that
        // the install and screen hits below go through.
        ah = ((CameraApplication) getApplication()).getAnalyticsHelper();

        // Both calls read the same app_theme colour, so the light or dark theme matches the action
        // bar it sits under.
        ThemeSetter.setTheme(this, getString(R.string.app_theme));
        super.onCreate(savedInstanceState);
        ThemeSetter.setActionBar(this, getString(R.string.app_theme));

        // Started by LockScreenReceiver: the camera shows over the lock screen.
        if (getIntent().getBooleanExtra("from_lock", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        // Called on every launch; AnalyticsHelperTest expects only the first call to send a hit.
        ah.trackInstall(getString(R.string.market_name));
        ah.trackScreen(this.getClass().getSimpleName(), true);

        setContentView(R.layout.camera);
        adArea = (RelativeLayout) findViewById(R.id.ad_area);
        findViewById(R.id.btn_brighter).setOnClickListener(this);
        findViewById(R.id.btn_darker).setOnClickListener(this);
        findViewById(R.id.btn_take_picture).setOnClickListener(this);
        findViewById(R.id.btn_saved).setOnClickListener(this);

        String platform = getString(R.string.platform);
        String apeMarketId = getString(R.string.ape_market_id);

        premiumHelper = new PremiumHelper(this, platform, getString(R.string.paypal_client),
                getString(R.string.gplay_subscription_sku), getString(R.string.gplay_classic_sku),
                getString(R.string.amazon_sku));
        // Logs the sale at a fixed 1.99 with the payment method as the store, and hides the ad
        // area at once.
        premiumHelper.setOnPremiumUpgradedListener(new PremiumHelper.onPremiumUpgradedListener() {
            @Override
            public void onPremiumUpgraded(String method) {
                ah.trackProductTransaction(getString(R.string.app_name), method, 1.99);
                adArea.setVisibility(View.GONE);
            }
        });
        premiumHelper.onCreate();

        // Premium is checked once, at creation; after a later upgrade the banner helper stays, but
        // the listener above hides its area.
        if (!premiumHelper.getIsPremium()) {
            bannerAdHelper = new BannerAdHelper(this, platform, apeMarketId, getString(R.string.admob_id),
                    getString(R.string.mobfox_id), getString(R.string.amazon_ad_id),
                    getString(R.string.facebook_ad_id));
            bannerAdHelper.showBanner(adArea);
        }

        new FeaturedApp(this, (ImageView) findViewById(R.id.featured_app),
                getString(R.string.featured_url_prefix), apeMarketId, platform).showFeaturedApp();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopened on every resume because onPause released the last one; an open camera cannot be
        // opened again until it is released.
        camera = Camera.open();
        preview = new CameraPreview(this, camera);
        FrameLayout previewFrame = (FrameLayout) findViewById(R.id.camera_preview);
        // Drops the preview from the last resume, so the frame only holds the one around the live
        // camera; CameraActivityTest reads it as child 0.
        previewFrame.removeAllViews();
        previewFrame.addView(preview);

        premiumHelper.onResume();
        if (bannerAdHelper != null) {
            bannerAdHelper.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The preview never releases the camera it is handed.
        camera.release();
        // Cleared so the released camera is not used again; onResume opens a new one.
        camera = null;

        if (bannerAdHelper != null) {
            bannerAdHelper.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        premiumHelper.onDestroy();
        if (bannerAdHelper != null) {
            bannerAdHelper.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        premiumHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_brighter:
                preview.increaseBrightness();
                break;
            case R.id.btn_darker:
                preview.decreaseBrightness();
                break;
            case R.id.btn_take_picture:
                // Only the JPEG callback is given; the shutter and raw callbacks are null.
                camera.takePicture(null, null, pictureTaken);
                break;
            case R.id.btn_saved:
                startActivity(new Intent(this, FailedAttemptsActivity.class));
                break;
        }
    }

    /**
     * Saves the JPEG in Pictures/<app_name>/, the folder FailedAttemptsActivity lists, and
     * restarts the preview, which taking a picture stops.
     */
    private Camera.PictureCallback pictureTaken = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera c) {
            File dir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
            // The result is not checked: for an existing folder mkdirs returns false and the write
            // goes ahead.
            dir.mkdirs();
            File picture = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            try {
                FileOutputStream out = new FileOutputStream(picture);
                out.write(data);
                out.close();
            } catch (IOException e) {
                // A failed write is only logged; the preview is still restarted below, so the
                // screen does not stay frozen.
                Log.e(getString(R.string.app_name), "Error saving picture: " + e.getMessage());
            }
            c.startPreview();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The lock item's tick is read from prefs each time the menu is created, defaulting to
        // off, so it shows what onOptionsItemSelected last stored.
        getMenuInflater().inflate(R.menu.camera, menu);
        // "N" means the lock feature is off.
        menu.findItem(R.id.menu_lock_screen)
                .setVisible(!getString(R.string.allow_lock).contentEquals("N"))
                .setChecked(getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("use_lock_screen", false));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_lock_screen:
                // The menu does not tick checkable items by itself, so the state is flipped here
                // first, and the stored value is the one now shown.
                item.setChecked(!item.isChecked());
                SharedPreferences.Editor editor = getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
                editor.putBoolean("use_lock_screen", item.isChecked());
                editor.apply();
                return true;
            case R.id.menu_remove_ads:
                premiumHelper.removeAds();
                return true;
            case R.id.menu_fan_mail:
                FanmailHelper.PresentFanmail(this, getString(R.string.app_name));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
