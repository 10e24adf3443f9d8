package com.bravimex.apps.library;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.Random;

/**
 * Sends each hit to this app's tracker and, where asked, to a shared global tracker or to a
 * separate ecommerce tracker.
 */
public class AnalyticsHelper {
	
	//custom by default
	private Tracker appTracker;
	
	//always hit global
	private Tracker globalTracker;
	
	//for ecommerce stuff
	private Tracker commerceTracker;
	
	//primary tracker for this specific application
	private String analyticsId;
	
	//copy of Google Analytics helper instance
	private GoogleAnalytics analytics;
	
	private Context context;
	private String appName;
	
	public AnalyticsHelper(Context c, String appTrackerId, String name) {
		context = c;
		analyticsId = appTrackerId;
		appName = name;
		
		// All three trackers come from this one shared instance, so the half-hour dispatch period
		// below applies to every one of them.
		analytics = GoogleAnalytics.getInstance(context);
		
		//send hits every half hour
		analytics.setLocalDispatchPeriod(1800);
		
		appTracker = analytics.newTracker(analyticsId);
		
		appTracker.enableExceptionReporting(true);
		appTracker.enableAdvertisingIdCollection(true);
		
		//global tracker
        globalTracker = analytics.newTracker("UA-00000000-16");
        
        //ecommerce tracker
        commerceTracker = analytics.newTracker("UA-00000000-17");
	}
	
	//call to track installs - only the first call is sent
	//pass source marketplace of the app
    public void trackInstall(String marketName) {
        SharedPreferences prefs = context.getSharedPreferences("ah_prefs", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        // The flag is written after every call, whether or not anything was sent, so only the
        // first call on this install ever sends and later market names are dropped.
        int installFlag = prefs.getInt("installFlag", 0);

        if (installFlag == 0) {
			//only track once
        	appTracker.send(new HitBuilders.EventBuilder()
			    .setCategory("Installation")
			    .setAction("Edition")
			    .setLabel(marketName)
			    .build());
        	
        	globalTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Installation")
				.setAction("Edition")
				.setLabel(marketName)
				.build());
        }

        editor.putInt("installFlag", 1);
        editor.apply();
    }
	
	//call to insert a new screen view
	//takes a boolean to indicate whether to send to global
	public void trackScreen(String name, boolean global) {
		// The screen name stays set on the tracker, so later events from trackEvent carry it until
		// the next screen call.
		appTracker.setScreenName(name);
		appTracker.send(new HitBuilders.AppViewBuilder().build());
		
		if (global == true) { 
			// The global tracker gets the app name, not the screen name, so every screen of this
			// app counts as one screen there.
			globalTracker.setScreenName(appName);
			globalTracker.send(new HitBuilders.AppViewBuilder().build());
		}
	}
	
	//call to track appviews to another trackerID
	public void trackCustomScreen(String analyticsTracker, String name) {
		// A new tracker is built on every call and none is kept between calls.
		Tracker temp = analytics.newTracker(analyticsTracker);
		temp.setScreenName(name);
		temp.send(new HitBuilders.AppViewBuilder().build());
	}
	
	//call to insert a new interaction
	//takes a boolean to indicate whether to send to global
	public void trackEvent(String cat, String act, String lab, boolean global) {
		appTracker.send(new HitBuilders.EventBuilder()
	    .setCategory(cat)
	    .setAction(act)
	    .setLabel(lab)
	    .build());
		
		if (global == true) { 
			globalTracker.send(new HitBuilders.EventBuilder()
		    .setCategory(cat)
		    .setAction(act)
		    .setLabel(lab)
		    .build());
		}
	}
	
	//call to track interactions to another trackerID
	public void trackCustomEvent(String analyticsTracker, String cat, String act, String lab) {
		Tracker temp = analytics.newTracker(analyticsTracker);
		temp.send(new HitBuilders.EventBuilder()
		    .setCategory(cat)
		    .setAction(act)
		    .setLabel(lab)
		    .build());
	}
	
	//ecommerce section
	public void trackProductImpression(String name, String marketplace) {
		// Every product is reported with id "1", so products differ only by name and variant.
		Product product = new Product().setName(name)
				.setId("1")
				.setVariant(marketplace);
				
		HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
		
		//set impression
		builder.addImpression(product, marketplace);
		
		//set product page view
		builder.addProduct(product);
		
		//track
		appTracker.setScreenName(marketplace);
		// This leaves appTracker's screen name set to the marketplace for the hits that follow.
		appTracker.send(builder.build());
		
		commerceTracker.setScreenName(appName);
		commerceTracker.send(builder.build());
	}
	
	public void trackProductTransaction(String name, String marketplace, Double price) {		
		Product product = new Product().setName(name)
				.setPrice(price)
				.setId("1")
				.setQuantity(1)
				.setVariant(marketplace);
		
		//make up a transaction id - "t" (1000 - 9998)
		Random r = new Random();
		int Low = 1000;
		int High = 9999;
		int Result = r.nextInt(High-Low) + Low;
		
		ProductAction productAction = new ProductAction("purchase")
			.setTransactionId("t" + Integer.toString(Result))
			.setTransactionAffiliation(marketplace)
			.setTransactionRevenue(price);
		
		//set tax - 30% for everything but PayPal
		double salesTax = 0;
		// The match is case-sensitive, so "paypal" is taxed. A null marketplace throws here, and a
		// null price throws when unboxed below. Example: a price of 10.0 outside PayPal gives a
		// tax of 3.0.
		if (marketplace.contentEquals("PayPal") == false) {
			salesTax = price * 0.3;
		}
		
		productAction.setTransactionTax(salesTax);

		HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
			
		builder.addProduct(product);
		
		builder.setProductAction(productAction);
		
		//track
		appTracker.setScreenName(marketplace);
		// The currency stays set on both trackers for every later hit, not just this one.
		appTracker.set("&cu", "USD");
		appTracker.send(builder.build());
		
		commerceTracker.setScreenName(appName);
		commerceTracker.set("&cu", "USD");
		commerceTracker.send(builder.build());
	}
}
