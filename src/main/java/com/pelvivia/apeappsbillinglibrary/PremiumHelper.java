/*
 * Sells one premium ad-removal upgrade through a payment source chosen by the platform string:
 * Google Play in-app billing for "2", the Amazon Appstore for "3", and PayPal for any other value,
 * with a SKU or client id of "0" switching that source off. The host activity must forward
 * onCreate, onResume, onDestroy and onActivityResult so the helper can start, bind, poll and
 * release services and read purchase results. removeAds starts a purchase, and each success path
 * stores the boolean "premium_upgrade" in the "prefs" shared preferences, which getIsPremium reads
 * back. A success can also notify an optional listener with the payment source name, and a Google
 * Play bind re-checks ownership and clears the flag when nothing matches.
 */
package com.pelvivia.apeappsbillinglibrary;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.android.vending.billing.IInAppBillingService;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PremiumHelper {
	/** PayPal configuration passed to the PayPal service **/
	private static PayPalConfiguration config;

	/** Amazon listener object **/
	private AmazonPurchasingListener amazonService;

	/** Google Play object **/
	IInAppBillingService mService;

	/** Host activity **/
	private Activity activity;

	/** Request code whose result needs to be passed on by the main activity **/
	public static final int GPLAY_BILLING_RESULT = 4678;

	/** Request code whose result needs to be passed on by the main activity **/
	public static final int PAYPAL_BILLING_RESULT = 4679;

	/** Name of the payment source used for the purchase **/
	private String paymentSource = "";

	/** Supported payment methods **/
	private String paypalClient, gplaySubscription, gplayClassic, currentPlatform, amazonSKU;

	/**
	 * @param hostActivity
	 *            - Initialize helper with hosted activity
	 * @param platform
	 *            - Market enumerated constant (2 = google play, 3 = amazon)
	 * @param paypalSDK
	 *            - PayPal client id
	 * @param gplaySub
	 *            - Google Play subscription purchase SKU
	 * @param gplayClass
	 *            - Google Play premium purchase SKU
	 * @param amazonSku
	 *            - Amazon purchase SKU
	 */
	public PremiumHelper(Activity hostActivity, String platform, String paypalSDK, String gplaySub, String gplayClass, String amazonSku) {

		// Only stores the arguments; no service is started or bound until onCreate runs.
		activity = hostActivity;
		paypalClient = paypalSDK;
		gplaySubscription = gplaySub;
		gplayClassic = gplayClass;
		currentPlatform = platform;
		amazonSKU = amazonSku;

	}

	/**
	 * Setup payment sources; must be on create
	 */
	public void onCreate() {

		// Google play and Amazon builds do not use PayPal
		if (!currentPlatform.contentEquals("2") && !currentPlatform.contentEquals("3") && !paypalClient.contentEquals("0")) {

			// Configuration for PayPal transaction
			config = new PayPalConfiguration().environment(PayPalConfiguration.ENVIRONMENT_PRODUCTION).clientId(paypalClient);

			// Start Paypal service
			Intent intent = new Intent(activity, PayPalService.class);
			// The configuration travels to the service inside the start intent; the same object is
			// also kept in the static field.
			intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
			// The service keeps running until onDestroy stops it under the same platform and
			// client-id condition.
			activity.startService(intent);

		}

		// Google play build
		if (currentPlatform.contentEquals("2")) {

			// Google play payment integration
			if (!gplayClassic.contentEquals("0") || !gplaySubscription.contentEquals("0")) {
				// setPackage makes this an explicit intent aimed at the Play Store's billing
				// service.
				Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
				serviceIntent.setPackage("com.android.vending");
				// Binding is asynchronous, so mService stays null until
				// mServiceConn.onServiceConnected runs; a purchase attempted before then throws
				// inside gPlayRemoveAds and ends in the ex02 toast.
				activity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
			}
		}

		// Amazon build
		if (currentPlatform.contentEquals("3") && !amazonSKU.contentEquals("0")) {

			amazonService = new AmazonPurchasingListener();
			// The listener must be registered before the PurchasingService calls in onResume or
			// amazonRemoveAds, since all Amazon responses are delivered to it.
			PurchasingService.registerListener(activity.getApplicationContext(), amazonService);

		}

	}

	/**
	 * Request Amazon purchase updates
	 */
	public void onResume() {

		// Amazon build
		if (currentPlatform.contentEquals("3") && !amazonSKU.contentEquals("0")) {

			// Passing false asks Amazon only for changes since the last sync rather than the full
			// purchase history; results arrive in onPurchaseUpdatesResponse.
			PurchasingService.getPurchaseUpdates(false);

		}

	}

	/**
	 * Stop paypal service
	 */
	public void onDestroy() {

		// Only builds that started the PayPal service stop it
		if (!currentPlatform.contentEquals("2") && !currentPlatform.contentEquals("3") && !paypalClient.contentEquals("0")) {
			activity.stopService(new Intent(activity, PayPalService.class));
		}

		// Unbind in app billing service
		if (mService != null) {

			// Unbinding happens only while a connection is live; after onServiceDisconnected has
			// nulled mService it is skipped.
			activity.unbindService(mServiceConn);

		}

	}

	/**
	 * Handle purchase results
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// PayPal success needs both RESULT_OK and a non-null confirmation; the confirmation's
		// contents are not inspected.
		if (requestCode == PAYPAL_BILLING_RESULT && resultCode == Activity.RESULT_OK) {
			PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
			if (confirm != null) {

				try {

					broadcastPremiumSuccess();
					completePremiumUpgrade();

				} catch (Exception e) {
					Toast.makeText(activity, "There was an error processing your payment!", Toast.LENGTH_LONG).show();
				}
			}
		}

		// The Google Play branch reads the purchase JSON before looking at the result code; only
		// RESULT_OK goes on to parse it.
		if (requestCode == GPLAY_BILLING_RESULT) {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

			if (resultCode == Activity.RESULT_OK) {
				try {
					JSONObject jo = new JSONObject(purchaseData);
					String sku = jo.getString("productId");
					// A "0" SKU is excluded before comparing, so a disabled product never matches;
					// for example, with gplayClassic "premium" and productId "premium", only this
					// first branch fires.
					if (!gplayClassic.contentEquals("0") && gplayClassic.contentEquals(sku)) {
						broadcastPremiumSuccess();
						completePremiumUpgrade();

					}
					if (!gplaySubscription.contentEquals("0") && gplaySubscription.contentEquals(sku)) {
						broadcastPremiumSuccess();
						completePremiumUpgrade();
					}

				} catch (JSONException e) {

					Toast.makeText(activity, "Unable to make purchase ex03", Toast.LENGTH_LONG).show();
					e.printStackTrace();

				}
			}

		}

	}

	/**
	 * Service connection object for Google Play
	 */
	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is wrapped, and ownership is then checked at once, so every bind
			// refreshes the stored premium flag.
			mService = IInAppBillingService.Stub.asInterface(service);
			checkGPlayPremium();
		}
	};

	/**
	 * Check to see if user has purchased premium upgrade on Google Play
	 */
	private void checkGPlayPremium() {

		if (!gplayClassic.contentEquals("0") || !gplaySubscription.contentEquals("0")) {

			// Check single purchase
			if (!gplayClassic.contentEquals("0")) {
				try {
					// Billing API version 3 with a null continuation token returns the first page
					// of owned one-time ("inapp") products.
					Bundle ownedItems = mService.getPurchases(3, activity.getPackageName(), "inapp", null);

					// A response code of 0 means the query succeeded; any other code skips the
					// loop, as does an exception, which is swallowed.
					int response = ownedItems.getInt("RESPONSE_CODE");

					if (response == 0) {
						ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
						ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

						// The item list and data list are parallel, so index i of the item list
						// names the SKU whose purchase JSON sits at index i of the data list.
						for (int i = 0; i < purchaseDataList.size(); ++i) {

							String ownedSku = ownedSkus.get(i);

							if (ownedSku.contentEquals(gplayClassic)) {
								completePremiumUpgrade();
								// Returning on the first match skips the subscription check and
								// the flag reset below.
								return;
							}

						}
					}
				} catch (Exception e) {
				}
			}

			// Check subscription
			if (!gplaySubscription.contentEquals("0")) {
				try {
					// Same query for owned subscriptions, matched against gplaySubscription.
					Bundle ownedItems = mService.getPurchases(3, activity.getPackageName(), "subs", null);

					int response = ownedItems.getInt("RESPONSE_CODE");

					if (response == 0) {
						ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
						ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

						for (int i = 0; i < purchaseDataList.size(); ++i) {

							String ownedSku = ownedSkus.get(i);

							if (ownedSku.contentEquals(gplaySubscription)) {
								completePremiumUpgrade();
								return;
							}

						}
					}
				} catch (Exception e) {
				}
			}

			// Reached only when neither query found a configured SKU, so the stored premium flag
			// is set back to false.
			if (currentPlatform.contentEquals("2")) {
				SharedPreferences app_preferences = activity.getSharedPreferences("prefs", 0);
				SharedPreferences.Editor editor = app_preferences.edit();
				editor.putBoolean("premium_upgrade", false);
				editor.commit();
				return;
			}
		}
	}

	/**
	 * Create purchase transition for ad removal
	 */
	public void removeAds() {

		// The platform picks the source; when its SKU or client id is "0", the chain ends in the
		// ex01 toast. For example, platform "3" with amazonSKU "0" skips the Amazon branch, fails
		// the non-"3" PayPal test, and shows the toast.
		if (currentPlatform.contentEquals("2") && (!gplayClassic.contentEquals("0") || !gplaySubscription.contentEquals("0"))) {

			gPlayRemoveAds();

		} else if (currentPlatform.contentEquals("3") && !amazonSKU.contentEquals("0")) {

			amazonRemoveAds();

		} else if (!currentPlatform.contentEquals("2") && !currentPlatform.contentEquals("3") && !paypalClient.contentEquals("0")) {

			payPalRemoveAds();

		} else {

			Toast.makeText(activity, "Unable to make purchase ex01", Toast.LENGTH_LONG).show();

		}

	}

	/**
	 * Use Google Play as the payment determined by enumerated build type
	 * constant
	 */
	private void gPlayRemoveAds() {
		// paymentSource is set before the purchase starts, so broadcastPremiumSuccess later
		// reports this name.
		paymentSource = "Google Play";
		// The one-time product takes priority; the subscription is offered only when gplayClassic
		// is "0".
		if (!gplayClassic.contentEquals("0")) {
			try {
				// The returned bundle carries a PendingIntent under "BUY_INTENT"; the final
				// argument is the developer payload sent with the purchase.
				Bundle buyIntentBundle = mService.getBuyIntent(3, activity.getPackageName(), gplayClassic, "inapp",
						"wac_jupiter_iap_no_ads_classic");
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

				// The purchase UI's result comes back to the activity under GPLAY_BILLING_RESULT,
				// which the activity must pass to onActivityResult here.
				activity.startIntentSenderForResult(pendingIntent.getIntentSender(), GPLAY_BILLING_RESULT, new Intent(), Integer.valueOf(0),
						Integer.valueOf(0), Integer.valueOf(0));
			} catch (Exception e) {

				Toast.makeText(activity, "Unable to make purchase ex02", Toast.LENGTH_LONG).show();
			}
		} else if (!gplaySubscription.contentEquals("0")) {
			try {
				Bundle buyIntentBundle = mService.getBuyIntent(3, activity.getPackageName(), gplaySubscription, "subs",
						"wac_jupiter_iap_no_ads_classic");
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				activity.startIntentSenderForResult(pendingIntent.getIntentSender(), GPLAY_BILLING_RESULT, new Intent(), Integer.valueOf(0),
						Integer.valueOf(0), Integer.valueOf(0));
			} catch (Exception e) {

				Toast.makeText(activity, "Unable to make purchase ex02", Toast.LENGTH_LONG).show();

			}
		}

	}

	/**
	 * Set up paypal transaction for ad removal
	 */
	private void payPalRemoveAds() {
		paymentSource = "PayPal";
		// The price is fixed at 1.99 USD, with a description built from the app_name string
		// resource.
		PayPalPayment payment = new PayPalPayment(new BigDecimal("1.99"), "USD", activity.getString(R.string.app_name) + " Advertising Removal",
				"sale");
		Intent intent = new Intent(activity, PaymentActivity.class);
		intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
		// The result returns to the activity under PAYPAL_BILLING_RESULT and must be forwarded to
		// onActivityResult.
		activity.startActivityForResult(intent, PAYPAL_BILLING_RESULT);
	}

	/**
	 * Implement purchase for Amazon
	 */
	private void amazonRemoveAds() {
		paymentSource = "Amazon Appstore";
		if (!amazonSKU.contentEquals("0")) {

			Log.d("PremiumHelper", "Sending Amazon Purchase Request");
			// The outcome arrives asynchronously in AmazonPurchasingListener.onPurchaseResponse.
			PurchasingService.purchase(amazonSKU);

		} else {
			Toast.makeText(activity, "Unable to make purchase ex04", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Amazon service listener
	 */
	public class AmazonPurchasingListener implements PurchasingListener {
		/**
		 * Passed to follow-up getPurchaseUpdates calls; nothing here changes it, so paging stays
		 * incremental.
		 */
		boolean reset = false;

		@Override
		public void onProductDataResponse(ProductDataResponse productDataResponse) {
		}

		@Override
		public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
			Log.d("PremiumHelper", "Purchase Response");
			final PurchaseResponse.RequestStatus status = purchaseResponse.getRequestStatus();
			switch (status) {
			case SUCCESSFUL:
				final Receipt reciept = purchaseResponse.getReceipt();

				// Only a receipt for the configured SKU counts; any other SKU is just logged.
				if (reciept.getSku().contentEquals(amazonSKU)) {
					broadcastPremiumSuccess();
					completePremiumUpgrade();

					Log.d("PremiumHelper", "Purchase Response Success");
					// Fulfillment is reported to Amazon after the flag is saved.
					PurchasingService.notifyFulfillment(reciept.getReceiptId(), FulfillmentResult.FULFILLED);

				} else {
					Log.d("PremiumHelper", "Purchase Response Fail");
				}
				break;
			// An already-owned product is treated as a fresh success without reading a receipt.
			case ALREADY_PURCHASED:
				broadcastPremiumSuccess();
				completePremiumUpgrade();
				break;
			default:
				Toast.makeText(activity, "Unable to make purchase ex03", Toast.LENGTH_LONG).show();
				Log.d("PremiumHelper", "Purchase Response Fail");

			}

		}

		@Override
		public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
			Log.d("PremiumHelper", "Purchase Updates Response");

			final PurchaseUpdatesResponse.RequestStatus status = purchaseUpdatesResponse.getRequestStatus();
			switch (status) {
			case SUCCESSFUL:

				for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
					Log.d("PremiumHelper", "Checking owned amazon sku: " + receipt.getSku());

					// Each matching receipt sets the flag; on Amazon the flag is never cleared, so
					// a missing receipt leaves an earlier true in place.
					if (receipt.getSku().contentEquals(amazonSKU)) {
						completePremiumUpgrade();
						Log.d("PremiumHelper", "Amazon premium purchase on account!");
					}

				}

				if (purchaseUpdatesResponse.hasMore()) {
					// More pages are requested while hasMore is true, and each page comes back to
					// this same method.
					PurchasingService.getPurchaseUpdates(reset);
				}

				Log.d("PremiumHelper", "Purchase Updates Success");

				break;
			case FAILED:
				Log.d("PremiumHelper", "Purchase Updates Failed");

				break;

			default:

				Log.d("PremiumHelper", "Purchase Updates Failed");
				break;
			}

		}

		@Override
		public void onUserDataResponse(UserDataResponse response) {
		}
	}

	/****** Purchase completion ********/

	/**
	 * Store premium upgrade to shared preferences on successful purchase
	 */
	private void completePremiumUpgrade() {
		SharedPreferences app_preferences = activity.getSharedPreferences("prefs", 0);
		SharedPreferences.Editor editor = app_preferences.edit();
		// commit writes synchronously, so a getIsPremium call right after sees the new value.
		editor.putBoolean("premium_upgrade", true);
		editor.commit();
	}

	/**
	 * @return stored premium upgrade preference
	 */
	public boolean getIsPremium() {
		SharedPreferences app_preferences = activity.getSharedPreferences("prefs", 0);
		// Returns false until some success path has stored true.
		return app_preferences.getBoolean("premium_upgrade", false);
	}

	/**
	 * Notified with the payment source that upgraded the premium status
	 */
	public static interface onPremiumUpgradedListener {
		public void onPremiumUpgraded(String method);
	}

	/**
	 * Listener for broadcast succesful premium upgrade from a payment source
	 */
	private onPremiumUpgradedListener premiumUpgraded = null;

	/**
	 * Notify parent activity of premium upgrade
	 */
	private void broadcastPremiumSuccess() {

		// Without a registered listener, the user gets a toast instead of a callback.
		if (premiumUpgraded == null) {

			Toast.makeText(activity, "Thank you for your support!  You may need to restart the app for your settings to take effect.",
					Toast.LENGTH_LONG).show();

		} else {

			premiumUpgraded.onPremiumUpgraded(paymentSource);

		}

	}

	/**
	 * @param l
	 *            - Set listener for parent activity
	 */
	public void setOnPremiumUpgradedListener(onPremiumUpgradedListener l) {
		// Passing null restores the toast behaviour in broadcastPremiumSuccess.
		premiumUpgraded = l;
	}

}
