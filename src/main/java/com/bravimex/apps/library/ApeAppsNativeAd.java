/*
 * Shows a small ad view that fetches one app's name, icon and link from a web endpoint and becomes
 * visible only once that data has loaded. The constructor inflates one of three layouts based on
 * the TV and inline flags, binds the child views, styles them by platform code, hides the view and
 * installs the click handler. Callers may set a blend colour and then call juiceUpBanner;
 * refreshAd starts fetchBanner, whose background step reads the response body and whose
 * onPostExecute parses the JSON, fills the views, applies colours and shows the view.
 */
package com.bravimex.apps.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ApeAppsNativeAd extends LinearLayout {
	private ImageView appIcon;
	private ImageView downloadButton;
	private TextView appName;
	private TextView appPrice;
	private TextView appStore;
	
	private LinearLayout adBackground;
	/**
	 * Sent as the "a" query parameter; stays "0" until juiceUpBanner supplies an id.
	 */
	private String adUnitId = "0";
	private String platform;
	private boolean inLine = false;
	private boolean forTv = false;
	/**
	 * Treated as a colour only when it contains "#", so the default "0" means no blending.
	 */
	private String blendColor = "0";
	/**
	 * Stays null until a response with a "url" key arrives, and clicks do nothing until then.
	 */
	private String downloadLink;
	
	private ImageView qrCodeView;
	
	public ApeAppsNativeAd(Context context, String platform, boolean inline, boolean tv) {
		super(context);
		
		inLine = inline;
		forTv = tv;
		
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The TV flag takes precedence: when tv is true the inline flag has no effect on the
		// layout.
		if (forTv == true) {
			layoutInflater.inflate(R.layout.pelvivia_tv_ad_layout, this);
		} else {
			if (inLine == true) {
				layoutInflater.inflate(R.layout.inline_pelvivia_ad, this);
			} else {
				layoutInflater.inflate(R.layout.pelvivia_native_ad_layout, this);
			}
		}
		
		appIcon = (ImageView) findViewById(R.id.aana_app_icon);
		downloadButton = (ImageView) findViewById(R.id.aana_download_button);
		appName = (TextView) findViewById(R.id.aana_app_name);
		appPrice = (TextView) findViewById(R.id.aana_app_price);
		appStore = (TextView) findViewById(R.id.aana_app_store);
		adBackground = (LinearLayout) findViewById(R.id.aana_bg);
		
		this.platform = platform;
		
		if (forTv == true) { 
			appStore.setText("Find it on the Ape Market\n\nmarket.store.example");
		} else {
			appStore.setText("on the Ape Market.");
		}
		
		// appPrice and downloadButton are null-checked because findViewById returns null when the
		// inflated layout lacks that id, whereas appStore is used unchecked, so every layout must
		// contain it.
		if (appPrice != null) {
			appPrice.setTextColor(Color.parseColor("#a67c60"));
		}
		
		if (downloadButton != null) {
			downloadButton.setImageResource(R.drawable.apemarket_download_button);
		}
		
		// Each code check is independent: codes 2, 3 and 7 each swap in their own store label,
		// price colour and button image, and any other code keeps the defaults set above.
		if (this.platform.contentEquals("2")) {
			if (forTv == true) {
				appStore.setText("Find it on Google Play");
			} else {
				appStore.setText("on Google Play.");
			}
			
			if (appPrice != null) {
				appPrice.setTextColor(Color.parseColor("#a4c739"));
			}
			
			if (downloadButton != null) {
				downloadButton.setImageResource(R.drawable.android_download_button);
			}
		}
		
		if (this.platform.contentEquals("3")) {
			if (forTv == true) {
				appStore.setText("Find it on the Amazon App Store");
			} else {
				appStore.setText("on the Amazon App Store.");
			}
			
			if (appPrice != null) {
				appPrice.setTextColor(Color.parseColor("#ff9900"));
			}
			
			if (downloadButton != null) {
				downloadButton.setImageResource(R.drawable.amazon_download_button);
			}
		}
		
		if (this.platform.contentEquals("7")) {
			if (forTv == true) {
				appStore.setText("Find it on the SlideMe Market");
			} else {
				appStore.setText("on the SlideMe Market.");
			}
			
			if (appPrice != null) {
				appPrice.setTextColor(Color.parseColor("#009999"));
			}
			
			if (downloadButton != null) {
				downloadButton.setImageResource(R.drawable.slideme_download_button);
			}
		}
		
		// The view stays hidden until a fetch succeeds and onPostExecute shows it.
		this.setVisibility(View.GONE);
		
		this.setOnClickListener(adClicked);
	}
	
	private OnClickListener adClicked = new OnClickListener() {
		public void onClick(View v) {
			if (downloadLink != null) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLink));
				getContext().startActivity(browserIntent);
			}
		}
	};
	
	public void setBlendColor(String color) {
		blendColor = color;
	}
	
	/**
	 * Entry point for loading content; blend colour must be set before this call to affect the
	 * result.
	 */
	public void juiceUpBanner(String id) {
		adUnitId = id;
		refreshAd();
	}
	
	private void refreshAd() {
		// Hides the view again on every refresh so that old content is not shown while the new
		// request is in flight.
		this.setVisibility(View.GONE);
		// For example, platform "2" and id "abc" produce a query of p=2&a=abc.
		String apiURL = "https://market.store.example/app_resources/native_banner.php?p=" + platform + "&a=" + adUnitId;
		new fetchBanner().execute(apiURL);
	}
	
	private class fetchBanner extends AsyncTask<String,Void,String> {
		@Override
		protected String doInBackground(String... params) {
			// Any failure leaves raw as null, so onPostExecute does nothing and the view stays
			// hidden.
			String api = params[0];
			
			String raw = null;
			HttpURLConnection urlConnection = null;
			
			try {
				URL url = new URL(api);
				urlConnection = (HttpURLConnection) url.openConnection();
				 
				InputStream in = new BufferedInputStream(urlConnection.getInputStream());
	 
				// readStream closes the stream itself; the finally block only drops the
				// connection.
				raw = readStream(in);
			} catch (Exception e) {
			} finally {
				if (urlConnection != null) urlConnection.disconnect();
			}
			
			return raw;
		}
		
		@Override
		@SuppressLint("DefaultLocale")
		protected void onPostExecute(String result) {
			if (result != null) {
				
				JSONObject jo;
				
				try {
					jo = new JSONObject(result);  
				} catch (Exception e) {
					return;
				}
				
				// Missing keys keep these defaults: empty name and icon and a null url. A failed
				// getString returns before any view is changed.
				String name = "", icon = "", url = null;
				
				if (jo.has("name")) {
					try {
						name = jo.getString("name");
					} catch (Exception e) {
						return;
					}
				}
				
				if (jo.has("icon")) {
					try {
						icon = jo.getString("icon");
					} catch (Exception e) {
						return;
					}
				}
				
				if (jo.has("url")) {
					try {
						url = jo.getString("url");
					} catch (Exception e) {
						return;
					}
				}
				
				appName.setText(name);
				downloadLink = url;
				ImageLoader.getInstance().displayImage(icon, appIcon);
				
				//handle blending
				if (inLine == false) {
					// Blending applies only to non-inline layouts; the text colour comes from
					// ThemeSetter.getForeground for the blend colour. Without a "#" colour, the
					// phone layout falls back to #333333 and the TV layout keeps its own
					// background.
					if (blendColor.contains("#") == true) {
						adBackground.setBackgroundColor(Color.parseColor(blendColor));
						
						String foreground = ThemeSetter.getForeground(blendColor);
						appName.setTextColor(Color.parseColor(foreground));
						appStore.setTextColor(Color.parseColor(foreground));
						
						Log.d("ApeAppsNativeAd", "Blending " + blendColor);
					} else {
						if (forTv == false) {
							adBackground.setBackgroundColor(Color.parseColor("#333333"));
						}
					}
				}
				
				//TV layout - tint the parent and look up the QR code view
				if (forTv == true) {
					try {
						if (blendColor.contains("#") == true) {
							// Swallowing the exception means a parent that is not a
							// RelativeLayout, or no parent at all, still lets the ad be shown.
							RelativeLayout parent = (RelativeLayout) getParent();
							parent.setBackgroundColor(Color.parseColor(blendColor));
						}
					} catch (Exception e) {}
					
					qrCodeView = (ImageView) findViewById(R.id.aana_app_qr_code);
				}
				
				setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Appends "\n" after every line, so non-empty output always ends with a newline; on an
	 * IOException it returns whatever was read before the error.
	 */
	private static String readStream(InputStream is) {
		BufferedReader reader = new BufferedReader( new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	 
	    String line = null;
	    try {
	        while ((line = reader.readLine()) != null) {
	            sb.append(line).append("\n");
	        }
	    } catch (IOException e) {
	        Log.e("ApeAppsNativeAd", "IOException", e);
	    } finally {
	        try {
	            is.close();
	        } catch (IOException e) {
	            Log.e("ApeAppsNativeAd", "IOException", e);
	        }
	    }
	    
	    return sb.toString();
	}
}
