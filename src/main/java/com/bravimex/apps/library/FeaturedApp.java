/*
 * Shows a featured-app icon in a given ImageView and, on tap, opens urlPrefix plus a saved suffix
 * through an ACTION_VIEW intent. showFeaturedApp alternates between fetching a fresh
 * "icon###suffix" line with GetFeaturedApp and reusing the icon and suffix saved in shared
 * preferences by the last fetch. urlSuffix is shared by the saved path, the fetch result and the
 * click handler, and the click handler is attached only when an icon is shown.
 */
package com.bravimex.apps.library;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class FeaturedApp
{
    private String urlSuffix;
    private String urlPrefix;
    private String platformId;
    private String apeMarketId;
    private Context context;
    private ImageView ivIcon;

    public FeaturedApp(Context context, ImageView ivIcon, String urlPrefix, String apeMarketId, String platformId)
    {
        this.context = context;
        this.ivIcon = ivIcon;
        this.urlPrefix = urlPrefix;
        this.apeMarketId = apeMarketId;
        this.platformId = platformId;
    }

    public void showFeaturedApp()
    {
        //Fetch a new Featured App every other run, otherwise show the saved one.
        SharedPreferences app_preferences = context.getSharedPreferences("featured_app_settings", Context.MODE_PRIVATE);
        int run_count = app_preferences.getInt("run_count", 0);
        urlSuffix = app_preferences.getString("saved_url", "0");
        String savedIcon = app_preferences.getString("saved_icon", "0");

        // The counter cycles 1, 2, 1, 2, since a stored 2 becomes 3 and is reset to 1. Run 1
        // fetches, and run 2 shows the saved app unless no suffix has been saved yet, in which
        // case it fetches too.
        run_count++;
        if(run_count >= 3)
        {
            run_count = 1;
        }

        Log.d("FeaturedApp", "Run Count: " + run_count);
        Log.d("FeaturedApp", "Saved URL: " + urlSuffix);
        Log.d("FeaturedApp", "Saved Icon: " + savedIcon);
        if(run_count != 1 && !urlSuffix.contentEquals("0"))
        {
            // urlSuffix already holds the saved suffix for the click handler.
            ImageLoader.getInstance().displayImage("https://catalog.example/app_icons/" + savedIcon, ivIcon);
            ivIcon.setOnClickListener(featureClicked);
        }
        else
        {
            new GetFeaturedApp().execute();
        }
        SharedPreferences.Editor editor = app_preferences.edit();
        editor.putInt("run_count", run_count);
        editor.commit();
    }

    private class GetFeaturedApp extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            // "fail" is returned on any exception. It contains no "###", so "0" ends up saved for
            // both values.
            String s =  "fail";
            try
            {
                URL url = new URL("https://catalog.example/app_resources/featured_app.php?a=" + apeMarketId + "&p=" + platformId);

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
            // If the reply has no "###", these "0" defaults are saved, which makes the next run
            // fetch again. A null reply saves nothing.
            String icon = "0";
            String url = "0";

            if(result != null)
            {
                Log.d("FeaturedApp", result);
                if(result.contains("###"))
                {
                    // Example: "a.png###x" gives icon "a.png" and suffix "x", and any text after a
                    // second "###" is dropped.
                    icon = result.split("###", -1)[0];
                    // The limit keeps an empty suffix, so a reply with nothing after "###" still
                    // has index 1.
                    url = result.split("###", -1)[1];

                    urlSuffix = url;
                    ImageLoader.getInstance().displayImage("https://catalog.example/app_icons/" + icon, ivIcon);
                    ivIcon.setOnClickListener(featureClicked);
                }

                //Save the Last Featured App details
                SharedPreferences app_preferences = context.getSharedPreferences("featured_app_settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = app_preferences.edit();
                editor.putString("saved_url", url);
                editor.putString("saved_icon", icon);
                editor.commit();
            }
        }
    }

    private View.OnClickListener featureClicked = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Uses whatever urlSuffix holds at click time, whether from preferences or from the
            // latest fetch.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(urlPrefix + urlSuffix));
            context.startActivity(intent);
        }
    };
}
