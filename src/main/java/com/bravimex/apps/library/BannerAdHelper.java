/*
 * Shows a banner ad in a caller-supplied RelativeLayout by walking a waterfall of ad networks, and
 * falls back to an in-house native ad once the list runs out. setUpAdOrder builds adOrder from the
 * network ids that are not "0" and from a saved ad policy string. showNextBanner takes the head
 * entry and loads that network, and each network's failure listener calls showNextBanner again.
 * The constructor counts launches in shared preferences and, on some launches, starts background
 * tasks that fetch a new policy or an AdMob unit id; later calls read these back from preferences.
 * onPause, onResume and onDestroy pass lifecycle events on to the views that were created.
 */
package com.bravimex.apps.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adsdk.sdk.nativeads.NativeAdManager;
import com.adsdk.sdk.waterfall.Banner;
import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class BannerAdHelper
{
    private Banner mobfoxBanner;
    private NativeAdManager nativeManager;
    private com.adsdk.sdk.banner.AdView mAdView;
    private AppCompatActivity context;
    private RelativeLayout adLayout;
    private boolean fixedSize = false;
    private boolean blendColor = false;
    private boolean isForTv = false;
    private boolean facebookError = false;
    private boolean preferMobfoxBanners = false;
    private String colorToBlend = "";
    private String admobId;
    private String amazonId;
    private String mobFox;
    private String facebookId;
    private String currentPlatform;
    private String apeMarketId;
    private AdView admobView;
    private AdLayout amazonView;
    private com.facebook.ads.AdView facebookAdView;
    /**
     * Queue of network codes still to try, consumed from the front: "1" MobFox, "2" AdMob, "3"
     * Amazon and "4" Facebook, as dispatched in showNextBanner.
     */
    private ArrayList<String> adOrder;

    /**
     * A failure moves on to the next network. A successful load stretches the banner to the layout
     * width and removes focus from it and from whatever view in the activity currently holds
     * focus, so the banner does not keep keyboard or D-pad focus.
     */
    private AdListener admobListener = new AdListener()
    {
        public void onAdFailedToLoad(int errorCode)
        {
            showNextBanner();
            admobView.clearFocus();
        }

        public void onAdLoaded()
        {
            super.onAdLoaded();
            RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            admobView.setLayoutParams(lay);
            admobView.setFocusable(false);
            admobView.setFocusableInTouchMode(false);
            admobView.clearFocus();
            View current = context.getCurrentFocus();
            if(current != null)
            {
                current.clearFocus();
            }
        }
    };

    /**
     * Only a failed load is acted on, by advancing the waterfall; the other callbacks are left
     * empty.
     */
    private com.amazon.device.ads.AdListener amazonListener =  new com.amazon.device.ads.AdListener()
    {
        public void onAdLoaded(com.amazon.device.ads.Ad ad, AdProperties adProperties)
        {

        }

        public void onAdFailedToLoad(com.amazon.device.ads.Ad ad, AdError adError)
        {
            showNextBanner();
            Log.e("ApeAppsLibrary", "BannerAdHelper: No fill from Amazon!");
        }

        public void onAdExpanded(com.amazon.device.ads.Ad ad)
        {

        }

        public void onAdCollapsed(com.amazon.device.ads.Ad ad)
        {

        }

        public void onAdDismissed(Ad ad)
        {

        }
    };

    /**
     * A MobFox no-fill advances the waterfall; a successful load is only logged.
     */
    private Banner.Listener mobfoxBannerListener = new Banner.Listener()
    {

        @Override
        public void onAdLoaded()
        {
            Log.d("BannerAdHelper", "MobFox Ad Loaded!");
        }

        @Override
        public void onAdNotFound()
        {
            Log.d("BannerAdHelper", "No fill from MobFox!");
            showNextBanner();
        }
    };

    /**
     * On error the failed Facebook ad is destroyed before the next network is tried.
     */
    private com.facebook.ads.AdListener facebookListener = new com.facebook.ads.AdListener()
    {
        @Override
        public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError)
        {
            ad.destroy();
            showNextBanner();
        }

        @Override
        public void onAdLoaded(com.facebook.ads.Ad ad)
        {

        }

        @Override
        public void onAdClicked(com.facebook.ads.Ad ad)
        {

        }
    };


    /**
     * An id equal to "0" means that network is left out of the waterfall. The Amazon app key is
     * registered here, before any Amazon view is created, and only when its id is set.
     */
    public BannerAdHelper(AppCompatActivity c, String platform, String id, String admob, String mobfox, String amazon, String facebook)
    {
        context = c;
        apeMarketId = id;
        admobId = admob;
        amazonId = amazon;
        mobFox = mobfox;
        facebookId = facebook;
        currentPlatform = platform;

        if (!amazonId.contentEquals("0"))
        {
            AdRegistration.setAppKey(amazonId);
        }

        // The order is built before the launch counter runs, so it first reflects the policy saved
        // on an earlier launch. A policy fetched now only applies when its task finishes and
        // rebuilds the order.
        setUpAdOrder();

        SharedPreferences app_preferences = context.getSharedPreferences("bah_prefs", Context.MODE_PRIVATE);
        int run_count = app_preferences.getInt("run_count", 0);

        // Across launches the stored value goes 1, 2, 3, 4, and then 5, which triggers the AdMob
        // id fetch and stores 0. The policy fetch runs at 2, 3 and 4 but not on the reset launch,
        // so in every five launches the policy is fetched three times and the unit id once.
        run_count++;
        if(run_count >= 5)
        {
            //Refresh The Ad Admob Units from the Market
            new updateAdmobId().execute();
            run_count = 0;
        }
        if(run_count >= 2)
        {
            //Refresh The Ad Policy from the Market
            new UpdateAdPolicy().execute();
        }

        SharedPreferences.Editor editor = app_preferences.edit();
        editor.putInt("run_count", run_count);
        editor.commit();
    }

    /**
     * Only the AdMob view is paused and resumed.
     */
    public void onPause()
    {
        if(admobView != null)
        {
            admobView.pause();
        }
    }

    public void onResume()
    {
        if(admobView != null)
        {
            admobView.resume();
        }
    }

    public void onDestroy()
    {
        if(admobView != null)
        {
            admobView.destroy();
        }
        if(amazonView != null)
        {
            amazonView.destroy();
        }
        if(facebookAdView != null)
        {
            facebookAdView.destroy();
        }
    }

    /**
     * Rebuilding the order restarts the waterfall. Any later failure draws from the fresh list,
     * which can include the network that is already showing.
     */
    public void preferMobfox()
    {
        preferMobfoxBanners = true;
        setUpAdOrder();
    }

    /**
     * TV mode empties the order in setUpAdOrder, so every show call goes straight to the native
     * ad, which is also told it is for TV.
     */
    public void useTvAds()
    {
        isForTv = true;
        setUpAdOrder();
    }

    /**
     * Each call replaces adOrder with a fresh list. The default order is Facebook, Amazon, AdMob,
     * MobFox. Policy "M" or preferMobfox puts MobFox first, "A" puts AdMob first and "Z" puts
     * Amazon first, while "F" and "0" keep the default. The checks run in sequence, so "A" or "Z"
     * override preferMobfox: with policy "A" and preferMobfox set, the MobFox order is built and
     * then replaced by AdMob, Facebook, Amazon, MobFox.
     */
    private void setUpAdOrder()
    {
        //Default order
        adOrder = new ArrayList<>();
        facebookError = false;
        if(!facebookId.contentEquals("0")) { adOrder.add("4"); }
        if(!amazonId.contentEquals("0")) { adOrder.add("3"); }
        if(!admobId.contentEquals("0")) { adOrder.add("2"); }
        if(!mobFox.contentEquals("0")) { adOrder.add("1"); }

        //Check and see if we have an updated Ad Policy.
        SharedPreferences app_preferences = context.getSharedPreferences("aap_prefs", Context.MODE_PRIVATE);
        String adPolicy = app_preferences.getString("aap_ad_policy", "0");

        //Mobfox is Preferred Ad
        if(adPolicy.contentEquals("M") || preferMobfoxBanners)
        {
            adOrder = new ArrayList<>();
            if(!mobFox.contentEquals("0")) { adOrder.add("1"); }
            if(!facebookId.contentEquals("0")) { adOrder.add("4"); }
            if(!amazonId.contentEquals("0")) { adOrder.add("3"); }
            if(!admobId.contentEquals("0")) { adOrder.add("2"); }
        }
        //Admob is Preferred Ad
        if(adPolicy.contentEquals("A"))
        {
            adOrder = new ArrayList<>();
            if(!admobId.contentEquals("0")) { adOrder.add("2"); }
            if(!facebookId.contentEquals("0")) { adOrder.add("4"); }
            if(!amazonId.contentEquals("0")) { adOrder.add("3"); }
            if(!mobFox.contentEquals("0")) { adOrder.add("1"); }
        }
        //Amazon is the Preferred Ad
        if(adPolicy.contentEquals("Z"))
        {
            adOrder = new ArrayList<>();
            if(!amazonId.contentEquals("0")) { adOrder.add("3"); }
            if(!mobFox.contentEquals("0")) { adOrder.add("1"); }
            if(!facebookId.contentEquals("0")) { adOrder.add("4"); }
            if(!admobId.contentEquals("0")) { adOrder.add("2"); }
        }

        //No network ads for TV devices or unknown ad policies
        if(isForTv || !adPolicy.contentEquals("0") && !adPolicy.contentEquals("M") && !adPolicy.contentEquals("Z") && !adPolicy.contentEquals("A") && !adPolicy.contentEquals("F"))
        {
            // TV mode, or any policy other than "0", "M", "Z", "A" or "F", leaves the list empty,
            // so showNextBanner goes straight to the native ad. Because && binds tighter than ||,
            // isForTv alone is enough to empty it.
            adOrder = new ArrayList<>();
        }
    }

    /**
     * Fixed size only changes AdMob, which then requests BANNER instead of SMART_BANNER.
     */
    public void showBannerFixedSize(RelativeLayout layout)
    {
        adLayout = layout;
        fixedSize = true;

        showNextBanner();
    }

    public void showBanner(RelativeLayout layout)
    {
        adLayout = layout;
        fixedSize = false;

        showNextBanner();
    }

    /**
     * blendColor is set to true only here and never reset, so later showBanner calls still pass
     * the blend color to the native ad fallback.
     */
    public void showBannerAndBlend(RelativeLayout layout, String color)
    {
        adLayout = layout;
        fixedSize = false;
        blendColor = true;
        colorToBlend = color;

        showNextBanner();
    }

    private void showNextBanner()
    {
        // Each entry is removed before its loader runs, so a failure callback that re-enters here
        // tries the following network, and the chain ends at the native ad once the list is empty.
        // Example: with all ids set and policy "0", a Facebook error leads to Amazon, then AdMob,
        // then MobFox, then the native ad.
        if(adOrder.size() == 0)
        {
            //Show Native Ad Let's Juice it Up!
            juiceUpNativeAd();
        }
        else
        {
            //Show the First Ad that has not been attempted yet
            String currentAd = adOrder.get(0);

            //Remove the Ad type from the list.
            adOrder.remove(0);

            //Show the ad type
            if(currentAd.contentEquals("1")) { juiceUpMobfox(); }
            if(currentAd.contentEquals("2")) { juiceUpAdmob();}
            if(currentAd.contentEquals("3")) { juiceUpAmazonAds(); }
            if(currentAd.contentEquals("4")) { juiceUpFacebookAds(); }
        }
    }

    /**
     * The banner is added to the layout at once; whether it fills is reported only through
     * mobfoxBannerListener.
     */
    private void juiceUpMobfox()
    {
        adLayout.removeAllViews();

        mobfoxBanner = new Banner(context);
        mobfoxBanner.setPublicationId(mobFox);
        mobfoxBanner.setWaterfallBannerListener(mobfoxBannerListener);
        mobfoxBanner.loadAd();

        adLayout.addView(mobfoxBanner);
    }

    /**
     * Clears the failed banner, if any, and adds the native ad view at full width.
     */
    private void juiceUpNativeAd()
    {
        adLayout.removeAllViews();
        ApeAppsNativeAd aana = new ApeAppsNativeAd(context, currentPlatform, false, isForTv);
        if(blendColor)
        {
            aana.setBlendColor(colorToBlend);
        }
        aana.juiceUpBanner(apeMarketId);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adLayout.addView(aana, lp);
    }

    private void juiceUpAdmob()
    {
        // A unit id saved by updateAdmobId takes precedence over the one passed to the
        // constructor. If the resulting value is "0", the waterfall moves on.
        SharedPreferences app_preferences = context.getSharedPreferences("bah_prefs", Context.MODE_PRIVATE);
        String admobIdToUse = app_preferences.getString("market_admob_id", admobId);

        if(!admobIdToUse.contentEquals("0"))
        {
            adLayout.removeAllViews();

            admobView = new AdView(context);
            if(fixedSize)
            {
                admobView.setAdSize(AdSize.BANNER);
            }
            else
            {
                admobView.setAdSize(AdSize.SMART_BANNER);
            }
            admobView.setAdListener(admobListener);
            admobView.setAdUnitId(admobIdToUse);

            adLayout.addView(admobView);

            // Requests from the emulator and from the listed device are sent as test requests.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("A09C94EBFA6006BC87D49BA77E0576E3")
                    .build();
            admobView.loadAd(adRequest);
            // Focus is cleared right after the load starts, and admobListener clears it again when
            // the ad arrives.
            admobView.setFocusable(false);
            admobView.setFocusableInTouchMode(false);
            admobView.clearFocus();

            // Key events are re-dispatched to the view's own key handling (not back through this
            // listener), and false is returned so the event is not marked as consumed.
            admobView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                    Log.i("BannerAdHelper", "AdMob Key Event");

                    event.dispatch(v, null, null);
                    return false;
                }
            });
        }
        else
        {
            showNextBanner();
        }
    }

    /**
     * Repeats the id check from setUpAdOrder, which only queues Amazon when its id is set.
     */
    private void juiceUpAmazonAds()
    {
        if (!amazonId.contentEquals("0"))
        {
            adLayout.removeAllViews();

            amazonView = new AdLayout(context);
            amazonView.setListener(amazonListener);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adLayout.addView(amazonView, lp);

            AdTargetingOptions adOptions = new AdTargetingOptions();
            // Loads with empty targeting options; the result comes back through amazonListener.
            amazonView.loadAd(adOptions);
        }
        else
        {
            showNextBanner();
        }
    }

    /**
     * Loading is asynchronous, and a failure destroys the ad and advances the waterfall through
     * facebookListener.
     */
    private void juiceUpFacebookAds()
    {
        if(!facebookId.contentEquals("0"))
        {
            adLayout.removeAllViews();

            facebookAdView = new com.facebook.ads.AdView(context, facebookId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            adLayout.addView(facebookAdView);

            facebookAdView.setAdListener(facebookListener);
            facebookAdView.loadAd();
        }

    }

    /**
     * Fetches a one-line ad policy in the background and saves it in aap_prefs, where setUpAdOrder
     * reads it.
     */
    private class UpdateAdPolicy extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            // The value stays "fail" on any exception, such as a network error, and readLine
            // yields null for an empty reply.
            String s =  "fail";
            try
            {
                URL url = new URL("https://catalog.example/adpolicy.txt");

                URLConnection conn = url.openConnection();
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                s = in.readLine();
                in.close();
            }
            catch (Exception e)
            {
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result)
        {
            // A null reply, "fail" or a reply equal to the app's market id all become "0", the
            // default order. Any other text is saved as is, and an unrecognized value later
            // empties the waterfall.
            String adPolicy = result;

            if (adPolicy == null)
            {
                //Fall back to the default Ad Policy
                adPolicy = "0";
            }
            if(adPolicy.contentEquals("fail"))
            {
                adPolicy = "0";
            }
            if(adPolicy.contentEquals(apeMarketId))
            {
                adPolicy = "0";
            }

            //Save The Current Ad Policy to Use Until the Next Update
            SharedPreferences app_preferences = context.getSharedPreferences("aap_prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = app_preferences.edit();
            editor.putString("aap_ad_policy", adPolicy);
            editor.commit();

            // Runs on the main thread and replaces adOrder even if a banner from the old list is
            // already showing.
            setUpAdOrder();
        }
    }

    /**
     * Fetches a replacement AdMob unit id for this app in the background. It is saved only if the
     * reply is non-null, not "fail", not "n/a" and not blank, so a failed fetch keeps the
     * previously saved id.
     */
    private class updateAdmobId extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            String s =  "fail";
            try
            {
                URL url = new URL("https://catalog.example/app_resources/get_ad_unit.php?app=" + apeMarketId + "&u=1");

                URLConnection conn = url.openConnection();
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                s = in.readLine();
                in.close();
            }
            catch (Exception e)
            {
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result)
        {
            String adUnitId = result;
            if (adUnitId != null && !adUnitId.contentEquals("fail") && !adUnitId.contentEquals("n/a") && adUnitId.trim().length() >= 1)
            {
                //Save the ad unit id from the Market
                SharedPreferences app_preferences = context.getSharedPreferences("bah_prefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = app_preferences.edit();

                editor.putString("market_admob_id", adUnitId);
                editor.commit();
            }
        }
    }

}
