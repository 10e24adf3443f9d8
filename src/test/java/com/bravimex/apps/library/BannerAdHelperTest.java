/*
 * Checks the banner helper's waterfall and its refreshes at launch. The ad policy letter is kept
 * in aap_prefs, and the run counter and fetched AdMob unit in bah_prefs. Tests write these
 * directly, build helpers with a fixed platform and market id, and record which ad views
 * showBanner adds to a layout until the native ad appears. Replies for the policy and ad unit
 * requests are registered on Catalog.
 */
package com.bravimex.apps.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adsdk.sdk.waterfall.Banner;
import com.amazon.device.ads.AdLayout;
import com.bravimex.camera.core.Catalog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerAdHelperTest {

    private AppCompatActivity host;
    private Catalog catalog;
    private SharedPreferences policy;
    private SharedPreferences bah;

    @Before
    public void setUp() throws Exception {
        catalog = new Catalog();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        policy = host.getSharedPreferences("aap_prefs", Context.MODE_PRIVATE);
        bah = host.getSharedPreferences("bah_prefs", Context.MODE_PRIVATE);
    }

    private BannerAdHelper helper(String admob, String amazon) {
        // Only the AdMob and Amazon ids vary; the other ids are fixed.
        return new BannerAdHelper(host, "2", "4711", admob, "mobfox-id", amazon, "facebook-id");
    }

    /** A helper on its first run, which leaves the ad policy as it is. */
    private BannerAdHelper firstRun(String admob, String amazon) {
        // Without run_count the helper counts a first run, which fetches no policy, so the letter
        // the test wrote stays in effect; commit stores the change before the helper reads it.
        bah.edit().remove("run_count").commit();
        return helper(admob, amazon);
    }

    /** The networks the banner tries, in order, until the native ad shows. */
    private List<String> waterfall(BannerAdHelper helper) throws Exception {
        final List<String> tried = new ArrayList<>();
        RelativeLayout layout = new RelativeLayout(host);
        layout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Each added child is named by its class; anything else is recorded by toString,
                // so an unexpected view shows in the failure.
                tried.add(child instanceof com.google.android.gms.ads.AdView ? "admob"
                        : child instanceof AdLayout ? "amazon"
                        : child instanceof Banner ? "mobfox"
                        : child instanceof com.facebook.ads.AdView ? "facebook"
                        : child instanceof ApeAppsNativeAd ? "native" : child.toString());
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        helper.showBanner(layout);
        // The native ad ends the waterfall, so the list is complete once it appears, in the order
        // the views were added.
        Catalog.waitFor(() -> tried.contains("native"));
        return tried;
    }

    @Test
    public void eachPolicyOrdersTheNetworksBeforeTheNativeAd() throws Exception {
        // Each row is a policy letter, then the networks in the expected order; the native ad
        // always follows, and 0 orders them like F.
        String[][] orders = {
                {"0", "facebook", "amazon", "admob", "mobfox"},
                {"F", "facebook", "amazon", "admob", "mobfox"},
                {"M", "mobfox", "facebook", "amazon", "admob"},
                {"A", "admob", "facebook", "amazon", "mobfox"},
                {"Z", "amazon", "mobfox", "facebook", "admob"}};
        for (String[] order : orders) {
            policy.edit().putString("aap_ad_policy", order[0]).commit();
            List<String> expected = new ArrayList<>(Arrays.asList(order).subList(1, order.length));
            expected.add("native");
            assertEquals(order[0], expected, waterfall(firstRun("admob-id", "amazon-id")));
        }
    }

    @Test
    public void aZeroIdIsLeftOut() throws Exception {
        // An id of "0" drops that network; the rest keep the default order.
        assertEquals(Arrays.asList("facebook", "admob", "mobfox", "native"), waterfall(firstRun("admob-id", "0")));
        assertEquals(Arrays.asList("facebook", "amazon", "mobfox", "native"), waterfall(firstRun("0", "amazon-id")));
    }

    @Test
    public void tvAndUnknownPoliciesGoStraightToTheNativeAd() throws Exception {
        BannerAdHelper tv = firstRun("admob-id", "amazon-id");
        // useTvAds before showBanner skips every network.
        tv.useTvAds();
        assertEquals(Arrays.asList("native"), waterfall(tv));

        policy.edit().putString("aap_ad_policy", "X").commit();
        // A letter outside the table also goes straight to the native ad.
        assertEquals(Arrays.asList("native"), waterfall(firstRun("admob-id", "amazon-id")));
    }

    @Test
    public void aKeyEventOnTheAdMobBannerIsPassedOnNotConsumed() throws Exception {
        policy.edit().putString("aap_ad_policy", "A").commit();
        RelativeLayout layout = new RelativeLayout(host);
        firstRun("admob-id", "amazon-id").showBanner(layout);
        View admob = layout.getChildAt(0);
        assertTrue(admob instanceof com.google.android.gms.ads.AdView);
        // dispatchKeyEvent returns false, so D-pad navigation is not consumed by the banner.
        assertFalse(admob.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
    }

    @Test
    public void theLaunchCounterRefreshesPolicyFromTheSecondRunAndAdUnitOnTheFifth() throws Exception {
        catalog.reply("adpolicy.txt", "Z\n").reply("app_resources/get_ad_unit.php", "unit-from-market\n");

        // Run one fetches nothing, so after settling no policy is stored; run two fetches
        // adpolicy.txt and stores Z.
        helper("admob-id", "amazon-id");
        Catalog.settle();
        assertFalse(policy.contains("aap_ad_policy"));

        helper("admob-id", "amazon-id");
        Catalog.waitFor(() -> policy.contains("aap_ad_policy"));
        assertEquals("Z", policy.getString("aap_ad_policy", null));

        // A reply that is not a policy letter is stored as "0" by run three or four, and no ad
        // unit is fetched before run five.
        catalog.reply("adpolicy.txt", "4711\n");
        helper("admob-id", "amazon-id");
        helper("admob-id", "amazon-id");
        Catalog.waitFor(() -> "0".equals(policy.getString("aap_ad_policy", null)));
        assertEquals("0", policy.getString("aap_ad_policy", null));
        assertFalse(bah.contains("market_admob_id"));
        Catalog.settle();

        catalog.reply("adpolicy.txt", "M\n");
        // Run five stores the fetched unit and resets run_count to 0, and it leaves the policy at
        // 0 though adpolicy.txt now says M.
        BannerAdHelper fifth = helper("admob-id", "amazon-id");
        Catalog.waitFor(() -> bah.contains("market_admob_id"));
        assertEquals("unit-from-market", bah.getString("market_admob_id", null));
        assertEquals(0, bah.getInt("run_count", -1));
        Catalog.settle();
        assertEquals("0", policy.getString("aap_ad_policy", null));

        ShadowLog.clear();
        waterfall(fifth);
        // Policy 0 keeps AdMob in the waterfall, and its request uses the fetched unit instead of
        // admob-id.
        assertTrue(ShadowLog.getLogsForTag("AdView").toString().contains("AdMob asked for unit-from-market"));
    }

    @Test
    public void aFailedOrBlankAdUnitReplyKeepsTheOldId() throws Exception {
        bah.edit().putString("market_admob_id", "old-unit").commit();
        for (String reply : new String[] {"fail", "n/a", "  "}) {
            catalog.reply("app_resources/get_ad_unit.php", reply + "\n");
            // A run_count of 4 makes the next helper run five, the one that fetches the unit.
            bah.edit().putInt("run_count", 4).commit();
            helper("admob-id", "amazon-id");
            Catalog.settle();
            // fail, n/a and a blank line are each rejected and old-unit stays; the reply is the
            // message, so a failure names it.
            assertEquals(reply, "old-unit", bah.getString("market_admob_id", null));
        }
    }
}
