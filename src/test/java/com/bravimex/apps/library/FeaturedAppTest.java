/*
 * Checks that the featured app is fetched once and then reused. The reply to featured_app.php is
 * icon###url; it is saved in featured_app_settings as saved_icon and saved_url, and a click on the
 * icon opens PREFIX followed by the saved url.
 */
package com.bravimex.apps.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bravimex.camera.core.Catalog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeaturedAppTest {

    private static final String PREFIX = "http://market.store.example/app.php?";

    private AppCompatActivity host;
    private Catalog catalog;
    private SharedPreferences saved;

    @Before
    public void setUp() throws Exception {
        catalog = new Catalog();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        saved = host.getSharedPreferences("featured_app_settings", Context.MODE_PRIVATE);
    }

    private ImageView show() {
        ImageView icon = new ImageView(host);
        // Market id and platform stay fixed; only the reply changes between runs.
        new FeaturedApp(host, icon, PREFIX, "4711", "2").showFeaturedApp();
        return icon;
    }

    private void assertClickOpens(ImageView icon, String url) {
        icon.performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse(url), open.getData());
    }

    @Test
    public void theFirstRunFetchesAndTheSecondShowsTheSavedApp() throws Exception {
        catalog.reply("app_resources/featured_app.php", "icon.png###id=42\n");
        ImageView first = show();
        // A missing url reads as 0, so the wait ends only once the reply is saved.
        Catalog.waitFor(() -> saved.getString("saved_url", "0").equals("id=42"));
        assertEquals("icon.png", saved.getString("saved_icon", null));
        assertClickOpens(first, PREFIX + "id=42");

        catalog.reply("app_resources/featured_app.php", "other.png###id=7\n");
        // A saved url other than 0 means no fetch: the new reply is ignored and the click still
        // opens id=42.
        ImageView second = show();
        Catalog.settle();
        assertEquals("id=42", saved.getString("saved_url", null));
        assertClickOpens(second, PREFIX + "id=42");
    }

    @Test
    public void aReplyWithoutSeparatorSavesZeroAndTheNextRunFetches() throws Exception {
        // Without ### nothing is featured: both keys hold 0, which the next run treats as nothing
        // saved, so it fetches again.
        catalog.reply("app_resources/featured_app.php", "nothing featured\n");
        show();
        Catalog.waitFor(() -> saved.contains("saved_url"));
        assertEquals("0", saved.getString("saved_url", null));
        assertEquals("0", saved.getString("saved_icon", null));

        // With nothing after ###, the saved url is empty and a click opens the bare prefix.
        catalog.reply("app_resources/featured_app.php", "icon.png###\n");
        ImageView second = show();
        Catalog.waitFor(() -> saved.getString("saved_icon", "0").equals("icon.png"));
        assertEquals("", saved.getString("saved_url", null));
        assertClickOpens(second, PREFIX);
    }
}
