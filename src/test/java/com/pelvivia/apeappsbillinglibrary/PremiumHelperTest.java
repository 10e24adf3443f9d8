/*
 * Robolectric tests of PremiumHelper's payment paths: Google Play billing through an in-process
 * IInAppBillingService the test controls, Amazon purchase responses built with the Amazon SDK
 * builders, and PayPal through its payment activity. Premium is read from the "premium_upgrade"
 * key in "prefs" and from getIsPremium. Each confirmed upgrade appends the method name to upgrades
 * through the listener that helper() installs. launchWithBilling registers the Billing binder for
 * the Play bind intent before CameraActivity starts, so a bind made during launch reaches it.
 */
package com.pelvivia.apeappsbillinglibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.device.iap.internal.model.PurchaseResponseBuilder;
import com.amazon.device.iap.internal.model.PurchaseUpdatesResponseBuilder;
import com.amazon.device.iap.internal.model.ReceiptBuilder;
import com.amazon.device.iap.internal.model.UserDataBuilder;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.android.vending.billing.IInAppBillingService;
import com.bravimex.camera.core.CameraActivity;
import com.bravimex.camera.core.Catalog;
import com.bravimex.camera.core.R;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PremiumHelperTest {

    /** The test's own Play billing service: owns the SKUs it is given and sells any. */
    private static class Billing extends IInAppBillingService.Stub {
        /**
         * SKUs reported as owned for the "inapp" and "subs" types; tests add to and clear these
         * lists between launches.
         */
        final List<String> inapp = new ArrayList<>();
        final List<String> subs = new ArrayList<>();

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            // Any type other than "inapp" gets the subs list. The copy goes into both the item
            // list and the data list, so each purchase data entry is just the SKU string.
            ArrayList<String> owned = new ArrayList<>(type.equals("inapp") ? inapp : subs);
            Bundle bundle = new Bundle();
            // Response code 0 is the Play billing success code.
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", owned);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", owned);
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle bundle = new Bundle();
            // The buy intent wraps an activity intent whose action is "buy." plus the SKU; tests
            // read it back as an IntentSender request instead of launching it.
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("buy." + sku), PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }
    }

    /**
     * Method names passed to onPremiumUpgraded, in call order.
     */
    private final List<String> upgrades = new ArrayList<>();
    private SharedPreferences prefs;
    private Billing billing;

    @Before
    public void setUp() throws Exception {
        new Catalog();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        billing = new Billing();
    }

    private CameraActivity launchWithBilling() {
        // Robolectric hands the billing binder only to a bindService call whose intent equals this
        // one.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "Billing"), billing);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // Lets the service connection and purchase query finish before a test reads prefs.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private PremiumHelper helper(Activity activity, String platform, String paypal, String sub, String classic, String amazon) {
        PremiumHelper helper = new PremiumHelper(activity, platform, paypal, sub, classic, amazon);
        helper.setOnPremiumUpgradedListener(new PremiumHelper.onPremiumUpgradedListener() {
            @Override
            public void onPremiumUpgraded(String method) {
                upgrades.add(method);
            }
        });
        return helper;
    }

    @Test
    public void googlePlayOwnedSkusMakePremiumAndNoneClearsIt() throws Exception {
        // An owned in-app SKU should set premium_upgrade on launch. A later CameraActivity, given
        // a second of settling, must then leave the ad area empty.
        billing.inapp.add("premium_classic");
        launchWithBilling();
        assertTrue(prefs.getBoolean("premium_upgrade", false));

        CameraActivity premium = Robolectric.buildActivity(CameraActivity.class).setup().get();
        Catalog.settle();
        assertEquals(0, ((ViewGroup) premium.findViewById(R.id.ad_area)).getChildCount());

        billing.inapp.clear();
        billing.subs.add("premium_subscription");
        // Clearing prefs makes the subscription alone set the flag again, rather than the value
        // left from the first launch.
        prefs.edit().clear().commit();
        launchWithBilling();
        assertTrue(prefs.getBoolean("premium_upgrade", false));

        billing.subs.clear();
        launchWithBilling();
        // With nothing owned, the flag is expected to be written false; the true default makes an
        // absent key fail too.
        assertFalse(prefs.getBoolean("premium_upgrade", true));
    }

    @Test
    public void aGooglePlayPurchaseWithTheSkuMakesPremiumAndDropsTheBanner() throws Exception {
        CameraActivity activity = launchWithBilling();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_remove_ads));
        // The menu item leads through getBuyIntent to startIntentSenderForResult under
        // GPLAY_BILLING_RESULT.
        ShadowActivity.IntentSenderRequest buy = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(PremiumHelper.GPLAY_BILLING_RESULT, buy.requestCode);

        // Purchase data that does not parse as JSON must show the ex03 toast and leave premium
        // unset.
        Intent bad = new Intent().putExtra("INAPP_PURCHASE_DATA", "not json");
        activity.onActivityResult(PremiumHelper.GPLAY_BILLING_RESULT, Activity.RESULT_OK, bad);
        assertEquals("Unable to make purchase ex03", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("premium_upgrade", false));

        // JSON whose productId matches the classic SKU is accepted as a purchase.
        Intent bought = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\": \"premium_classic\"}");
        activity.onActivityResult(PremiumHelper.GPLAY_BILLING_RESULT, Activity.RESULT_OK, bought);
        assertTrue(prefs.getBoolean("premium_upgrade", false));
        // Becoming premium is expected to hide the banner area at once, not only on the next
        // launch.
        assertEquals(View.GONE, activity.findViewById(R.id.ad_area).getVisibility());
    }

    @Test
    public void googlePlayTellsTheListenerAndNoServiceShowsEx02() {
        // No billing service is registered here, so after onCreate and an idle, removeAds is
        // expected to show ex02.
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        PremiumHelper helper = helper(activity, "2", "0", "premium_subscription", "premium_classic", "0");
        helper.onCreate();
        shadowOf(Looper.getMainLooper()).idle();
        helper.removeAds();
        assertEquals("Unable to make purchase ex02", ShadowToast.getTextOfLatestToast());

        // A valid result with the subscription SKU still upgrades and reports "Google Play" once.
        helper.onActivityResult(PremiumHelper.GPLAY_BILLING_RESULT, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\": \"premium_subscription\"}"));
        assertEquals(Arrays.asList("Google Play"), upgrades);

        // A helper with "0" for both Play SKUs and only an Amazon SKU shows ex01 from removeAds.
        helper(activity, "2", "0", "0", "0", "premium_amazon").removeAds();
        assertEquals("Unable to make purchase ex01", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Entitled receipt dated now, with receipt id "r-" plus the SKU.
     */
    private static Receipt receipt(String sku) {
        return new ReceiptBuilder().setReceiptId("r-" + sku).setSku(sku).setProductType(ProductType.ENTITLED)
                .setPurchaseDate(new Date()).build();
    }

    /**
     * Response with a fresh request id, a fixed user and marketplace, and a receipt for sku.
     */
    private static PurchaseResponse purchase(PurchaseResponse.RequestStatus status, String sku) {
        return new PurchaseResponseBuilder().setRequestId(new RequestId()).setRequestStatus(status)
                .setUserData(new UserDataBuilder().setUserId("user").setMarketplace("US").build())
                .setReceipt(receipt(sku)).build();
    }

    @Test
    public void amazonPurchasesAndUpdatesMakePremium() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        PremiumHelper helper = helper(activity, "3", "0", "0", "0", "premium_amazon");
        helper.onCreate();
        helper.onResume();
        helper.removeAds();
        // helper.new binds the inner listener to this helper; the test feeds it responses directly
        // instead of going through the Amazon SDK.
        PremiumHelper.AmazonPurchasingListener listener = helper.new AmazonPurchasingListener();

        // Success for a different SKU must not upgrade, and failure for the right SKU shows ex03.
        listener.onPurchaseResponse(purchase(PurchaseResponse.RequestStatus.SUCCESSFUL, "other_sku"));
        assertFalse(helper.getIsPremium());
        listener.onPurchaseResponse(purchase(PurchaseResponse.RequestStatus.FAILED, "premium_amazon"));
        assertEquals("Unable to make purchase ex03", ShadowToast.getTextOfLatestToast());
        assertFalse(helper.getIsPremium());

        listener.onPurchaseResponse(purchase(PurchaseResponse.RequestStatus.SUCCESSFUL, "premium_amazon"));
        assertTrue(helper.getIsPremium());
        // Clearing prefs checks that ALREADY_PURCHASED alone restores premium. Both the success
        // and this response notify, so upgrades holds two entries.
        prefs.edit().clear().commit();
        listener.onPurchaseResponse(purchase(PurchaseResponse.RequestStatus.ALREADY_PURCHASED, "premium_amazon"));
        assertTrue(helper.getIsPremium());
        assertEquals(Arrays.asList("Amazon Appstore", "Amazon Appstore"), upgrades);

        prefs.edit().clear().commit();
        // A single-page purchase-updates response with one matching receipt must also restore
        // premium after prefs are cleared.
        listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponseBuilder().setRequestId(new RequestId())
                .setRequestStatus(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL)
                .setUserData(new UserDataBuilder().setUserId("user").setMarketplace("US").build())
                .setReceipts(Collections.singletonList(receipt("premium_amazon"))).setHasMore(false).build());
        assertTrue(helper.getIsPremium());
    }

    @Test
    public void payPalStartsItsServiceSellsFor199UsdAndAConfirmationMakesPremium() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        PremiumHelper helper = helper(activity, "1", "paypal-client", "0", "0", "0");
        // Drops services started during activity setup, so the next started service is the one
        // onCreate starts.
        shadowOf(activity).clearStartedServices();
        helper.onCreate();
        assertEquals(PayPalService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        helper.removeAds();
        // removeAds is expected to start PaymentActivity for a result under PAYPAL_BILLING_RESULT,
        // carrying a 1.99 USD payment.
        ShadowActivity.IntentForResult pay = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals(PremiumHelper.PAYPAL_BILLING_RESULT, pay.requestCode);
        PayPalPayment payment = (PayPalPayment) pay.intent.getSerializableExtra(PaymentActivity.EXTRA_PAYMENT);
        assertEquals(new BigDecimal("1.99"), payment.getAmountAsLocalDecimal());
        assertEquals("USD", payment.getCurrencyCode());

        // RESULT_OK with a confirmation extra is enough to upgrade and to report "PayPal".
        helper.onActivityResult(PremiumHelper.PAYPAL_BILLING_RESULT, Activity.RESULT_OK,
                new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, new PaymentConfirmation()));
        assertTrue(helper.getIsPremium());
        assertEquals(Arrays.asList("PayPal"), upgrades);
    }
}
