/*
 * Checks the shared analytics helper by reading, from the Robolectric log, the hits Google
 * Analytics logs in dry run instead of sending them. setUp switches dry run on and takes the
 * helper CameraApplication built. Each test calls the helper, then polls the log through hits,
 * telling trackers apart by their tid field.
 */
package com.bravimex.apps.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bravimex.camera.core.CameraApplication;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Analytics in dry run logs each hit that it would have sent; these tests read those hits.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsHelperTest {

    /**
     * Each is matched as a whole field, so APP never matches a GLOBAL or COMMERCE hit.
     */
    private static final String APP = "tid=UA-00000000-1";
    private static final String GLOBAL = "tid=UA-00000000-16";
    private static final String COMMERCE = "tid=UA-00000000-17";

    private AnalyticsHelper ah;

    @Before
    public void setUp() {
        CameraApplication app = (CameraApplication) RuntimeEnvironment.getApplication();
        GoogleAnalytics.getInstance(app).setDryRun(true);
        ah = app.getAnalyticsHelper();
    }

    /** Waits for the given number of hits that hold every given field, and returns those sent. */
    private static List<String> hits(int expected, String... fields) throws Exception {
        List<String> hits = new ArrayList<>();
        // Hits can be logged after the call returns, so the log is rescanned every 50 ms for up to
        // 10 seconds; on timeout fewer hits come back and the caller's assertion fails.
        long end = System.currentTimeMillis() + 10000;
        while (hits.size() < expected && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            // Each pass rebuilds the list from the whole log, so no hit is counted twice.
            hits.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
                // Fields are separated by ", "; turning each comma into " ," and adding one at the
                // end wraps every field as " field ,", so a tid ending in -1 cannot match one
                // ending in -16.
                String hit = item.msg.replace(",", " ,") + " ,";
                boolean all = item.msg.startsWith("Dry run enabled. Would have sent hit:");
                for (String field : fields) {
                    all &= hit.contains(" " + field + " ,");
                }
                if (all) {
                    hits.add(item.msg);
                }
            }
        }
        return hits;
    }

    @Test
    public void theInstallIsTrackedOnce() throws Exception {
        ah.trackInstall("Google Play");
        ah.trackInstall("Google Play");

        // Two calls give one hit per tracker, and the stored installFlag is 1.
        assertEquals(1, hits(1, APP, "ec=Installation", "ea=Edition", "el=Google Play").size());
        assertEquals(1, hits(1, GLOBAL, "ec=Installation", "el=Google Play").size());
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("ah_prefs", Context.MODE_PRIVATE).getInt("installFlag", 0));
    }

    @Test
    public void screensAndEventsGoToTheGlobalTrackerOnlyWhenAsked() throws Exception {
        ah.trackScreen("CameraActivity", true);
        ah.trackScreen("Settings", false);
        ah.trackEvent("Share", "Photo", "Facebook", false);
        ah.trackEvent("Share", "Photo", "Send", true);

        assertEquals(1, hits(1, APP, "t=screenview", "cd=CameraActivity").size());
        assertEquals(1, hits(1, APP, "t=screenview", "cd=Settings").size());
        // The global screen view is named after the app, not the screen, and only the call with
        // true sends it.
        assertEquals(1, hits(1, GLOBAL, "t=screenview", "cd=X-Ray Vision").size());
        assertEquals(1, hits(1, APP, "t=event", "ec=Share", "ea=Photo", "el=Facebook").size());
        assertEquals(1, hits(1, APP, "t=event", "el=Send").size());
        assertEquals(1, hits(1, GLOBAL, "t=event").size());

        ah.trackCustomScreen("UA-00000000-99", "Custom");
        ah.trackCustomEvent("UA-00000000-99", "c", "a", "l");
        assertEquals(1, hits(1, "tid=UA-00000000-99", "t=screenview", "cd=Custom").size());
        assertEquals(1, hits(1, "tid=UA-00000000-99", "t=event", "ec=c", "ea=a", "el=l").size());
    }

    @Test
    public void salesAreTaxedThirtyPercentButPayPalInUsd() throws Exception {
        ah.trackProductTransaction("X-Ray Vision", "Google Play", 1.99);
        ah.trackProductTransaction("X-Ray Vision", "PayPal", 1.99);
        ah.trackProductImpression("X-Ray Vision", "Amazon Appstore");

        for (String tracker : new String[] {APP, COMMERCE}) {
            // Store sales carry 30% tax, 1.99 × 0.3 = 0.597, while PayPal records 0.0; each sale
            // reaches both trackers.
            assertEquals(1, hits(1, tracker, "pa=purchase", "ta=Google Play", "tr=1.99", "tt=0.597", "cu=USD", "pr1pr=1.99").size());
            assertEquals(1, hits(1, tracker, "pa=purchase", "ta=PayPal", "tt=0.0", "cu=USD").size());
            assertEquals(1, hits(1, tracker, "pr1nm=X-Ray Vision", "pr1va=Amazon Appstore").size());
        }
        // Two sales on two trackers make four purchase hits, each with a transaction id of t and
        // four digits, t1000 to t9999.
        for (String hit : hits(4, "pa=purchase")) {
            assertTrue(hit, hit.matches(".* ti=t[1-9][0-9]{3},.*"));
        }
    }
}
