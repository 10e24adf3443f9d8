/*
 * Checks the native ad view: how its store line, price colour, download image and layout follow
 * the platform code and the two layout flags. It also checks how juiceUpBanner fills the view from
 * the reply registered on Catalog for native_banner.php. Each test hosts the ad in a plain
 * AppCompatActivity and uses Catalog.waitFor or Catalog.settle before checking the outcome of the
 * fetch.
 */
package com.bravimex.apps.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.camera.core.Catalog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApeAppsNativeAdTest {

    /**
     * The three fields the ad uses: name, icon and the url a click opens.
     */
    private static final String REPLY = "{\"name\": \"Night Light\", \"icon\": \"https://market.store.example/icon.png\","
            + " \"url\": \"http://market.store.example/app.php?id=7\"}";

    private AppCompatActivity host;
    private Catalog catalog;

    @Before
    public void setUp() throws Exception {
        catalog = new Catalog();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private static String text(View ad, int id) {
        return ((TextView) ad.findViewById(id)).getText().toString();
    }

    @Test
    public void storeTextPriceColourAndDownloadImageFollowThePlatform() {
        // Columns: platform code, store line for the standard and inline layouts, TV store line,
        // price colour, download image.
        Object[][] platforms = {
                {"1", "on the Ape Market.", "Find it on the Ape Market\n\nmarket.store.example", "#a67c60", R.drawable.apemarket_download_button},
                {"2", "on Google Play.", "Find it on Google Play", "#a4c739", R.drawable.android_download_button},
                {"3", "on the Amazon App Store.", "Find it on the Amazon App Store", "#ff9900", R.drawable.amazon_download_button},
                {"7", "on the SlideMe Market.", "Find it on the SlideMe Market", "#009999", R.drawable.slideme_download_button}};
        for (Object[] p : platforms) {
            String platform = (String) p[0];
            // Both flags off: the full layout, with the price tinted in the platform colour.
            ApeAppsNativeAd standard = new ApeAppsNativeAd(host, platform, false, false);
            assertEquals(p[1], text(standard, R.id.aana_app_store));
            assertEquals(Color.parseColor((String) p[3]), ((TextView) standard.findViewById(R.id.aana_app_price)).getCurrentTextColor());
            ImageView download = (ImageView) standard.findViewById(R.id.aana_download_button);
            // The platform code is the message, so a failure names its row.
            assertEquals(platform, (int) (Integer) p[4], shadowOf(download.getDrawable()).getCreatedFromResId());

            // First flag on: no price, but the store line and download image stay.
            ApeAppsNativeAd inline = new ApeAppsNativeAd(host, platform, true, false);
            assertEquals(p[1], text(inline, R.id.aana_app_store));
            assertNull(inline.findViewById(R.id.aana_app_price));
            assertNotNull(inline.findViewById(R.id.aana_download_button));

            // Second flag on: the longer TV store line, and a QR code view instead of the download
            // image.
            ApeAppsNativeAd tv = new ApeAppsNativeAd(host, platform, false, true);
            assertEquals(p[2], text(tv, R.id.aana_app_store));
            assertNull(tv.findViewById(R.id.aana_download_button));
            assertNotNull(tv.findViewById(R.id.aana_app_qr_code));
        }
    }

    @Test
    public void theReplyShowsTheAppAndAClickOpensItsUrl() throws Exception {
        catalog.reply("app_resources/native_banner.php", REPLY);
        final ApeAppsNativeAd ad = new ApeAppsNativeAd(host, "2", false, false);
        ad.juiceUpBanner("4711");
        // Checked right after the call: the ad stays hidden until the reply is applied.
        assertEquals(View.GONE, ad.getVisibility());
        Catalog.waitFor(() -> ad.getVisibility() == View.VISIBLE);

        assertEquals("Night Light", text(ad, R.id.aana_app_name));
        // Without a blend colour the background is #333333.
        assertEquals(Color.parseColor("#333333"), ((ColorDrawable) ad.findViewById(R.id.aana_bg).getBackground()).getColor());
        ad.performClick();
        // The click starts ACTION_VIEW on the reply's url.
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("http://market.store.example/app.php?id=7"), open.getData());
    }

    @Test
    public void aBlendColourSetsTheBackgroundAndThemeSettersForeground() throws Exception {
        catalog.reply("app_resources/native_banner.php", REPLY);
        final ApeAppsNativeAd ad = new ApeAppsNativeAd(host, "2", false, false);
        // Set before juiceUpBanner is called; the colour replaces the default background and
        // decides the text colour.
        ad.setBlendColor("#fafafa");
        ad.juiceUpBanner("4711");
        Catalog.waitFor(() -> ad.getVisibility() == View.VISIBLE);

        assertEquals(Color.parseColor("#fafafa"), ((ColorDrawable) ad.findViewById(R.id.aana_bg).getBackground()).getColor());
        // Text follows ThemeSetter.getForeground: #fafafa weighs 250 × (299 + 587 + 114) = 250000,
        // at least 128000, so black.
        assertEquals(Color.BLACK, ((TextView) ad.findViewById(R.id.aana_app_name)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) ad.findViewById(R.id.aana_app_store)).getCurrentTextColor());
    }

    @Test
    public void noReplyOrABadOneLeavesTheAdHidden() throws Exception {
        // The first ad fetches before any reply is registered, and the second gets text that is
        // not JSON; neither becomes visible.
        ApeAppsNativeAd missing = new ApeAppsNativeAd(host, "2", false, false);
        missing.juiceUpBanner("4711");
        Catalog.settle();
        catalog.reply("app_resources/native_banner.php", "not json");
        ApeAppsNativeAd bad = new ApeAppsNativeAd(host, "2", false, false);
        bad.juiceUpBanner("4711");
        Catalog.settle();

        assertEquals(View.GONE, missing.getVisibility());
        assertEquals(View.GONE, bad.getVisibility());
    }
}
