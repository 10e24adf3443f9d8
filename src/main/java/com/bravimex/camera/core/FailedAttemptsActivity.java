/*
 * Shows the image files in a folder named after the app under the public Pictures directory as a
 * grid, and shares a tapped picture. The list is rebuilt on every onResume through reloadGrid,
 * getFailures and a new FailureAdapter. The facebookLogged flag chooses the share path: the
 * Facebook share dialog when a Facebook profile is current, otherwise a generic ACTION_SEND
 * chooser. Facebook setup runs only when the facebook_app_id resource differs from the placeholder
 * literal. Social buttons open their configured links or are hidden when a link resource is "0".
 */
package com.bravimex.camera.core;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.apps.library.AnalyticsHelper;
import com.bravimex.apps.library.ApeAppsPromotion;
import com.bravimex.apps.library.ThemeSetter;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.util.ArrayList;

public class FailedAttemptsActivity extends AppCompatActivity {

    /**
     * Replaced by reloadGrid on each resume and null when the folder cannot be created;
     * onItemClick indexes it by grid position, so it must be the same list the adapter was built
     * from.
     */
    private ArrayList<Failure> failureList;
    private FailureAdapter adapter;
    private GridView gvMain;
    private CameraApplication application;
    private AnalyticsHelper ah;
    private ApeAppsPromotion aap;

    /**
     * Created only in initFacebook, so it stays null when Facebook is disabled; onDestroy checks
     * for that.
     */
    private ProfileTracker profileTracker;

    /**
     * Recomputed by setupFacebookUser from the current profile; it decides the share path in
     * onItemClick and whether the Facebook info text is hidden.
     */
    private boolean facebookLogged = false;

    /**
     * Method to run the first time the activity is opened
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The application helpers are fetched first so that analytics tracking below can use them.
        application = (CameraApplication) getApplication();
        aap = application.getApeAppsPromotion();
        ah = application.getAnalyticsHelper();

        // The theme is applied before super.onCreate so it takes effect on the views created
        // afterwards.
        ThemeSetter.setTheme(this, getString(R.string.app_theme));
        super.onCreate(savedInstanceState);

        ThemeSetter.setActionBar(this, getString(R.string.app_theme));

        // When the resource still equals the placeholder literal, Facebook is never initialized,
        // and callbackManager and profileTracker remain null.
        if (!getString(R.string.facebook_app_id).contentEquals("FACEBOOK_APP_ID_PLACEHOLDER")) {
            initFacebook();
        }

        //Register for analytics screen tracking
        ah.trackScreen(this.getClass().getSimpleName(), true);

        // The layout must be set before any findViewById call below, or those calls would return
        // null.
        setContentView(R.layout.failedlist);

        //set up the grid view
        gvMain = (GridView) findViewById(R.id.failed_grid);
        this.setTitle(getString(R.string.failed_access_header));

        //Check whether a Facebook user is logged in
        setupFacebookUser();

        // The Facebook info text is hidden both when a profile is already current and when
        // Facebook is disabled.
        if (facebookLogged || getString(R.string.facebook_app_id).contentEquals("FACEBOOK_APP_ID_PLACEHOLDER")) {
            TextView side_menu_facebook_info = (TextView) findViewById(R.id.side_menu_facebook_info);
            side_menu_facebook_info.setVisibility(View.GONE);
        }

        // The login button is hidden only when Facebook is disabled, not when a user is logged in.
        if (getString(R.string.facebook_app_id).contentEquals("FACEBOOK_APP_ID_PLACEHOLDER")) {
            findViewById(R.id.login_button).setVisibility(View.GONE);
        }

        setupSocialButtons();

        // When allow_lock is "N", this replaces the title set earlier.
        if (getString(R.string.allow_lock).contentEquals("N")) {
            this.setTitle(getString(R.string.saved_photos));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The grid is rebuilt here rather than in onCreate, so pictures saved while the activity
        // was in the background appear on return.
        reloadGrid();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (null != profileTracker) {
            profileTracker.stopTracking();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook login results come back through this callback. It is null when Facebook setup
        // was skipped.
        if (null != callbackManager) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private CallbackManager callbackManager;
    private void initFacebook() {
        facebookLogged = false;

        // The SDK is initialized before the CallbackManager is created and LoginManager is used.
        FacebookSdk.sdkInitialize(getApplicationContext());

        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The token is not stored; login state is picked up through the
                        // ProfileTracker below.
                        loginResult.getAccessToken();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                    }
                });

        // Each profile change re-runs setupFacebookUser, so facebookLogged follows logins and
        // logouts while the activity is alive.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                setupFacebookUser();
            }
        };
    }

    /**
     * Method used to update the Facebook login state from the current profile.
     */
    private void setupFacebookUser() {
        // A null profile means no Facebook user is logged in.
        Profile profile = Profile.getCurrentProfile();

        if (null == profile) {
            facebookLogged = false;
        } else {
            facebookLogged = true;
        }

        showHideFacebookElements();
    }

    /**
     * Hook for hiding/showing Facebook links; currently does nothing
     */
    private void showHideFacebookElements() {
    }

    /**
     * Shared by every grid; reloadGrid attaches it after each rebuild.
     */
    private AdapterView.OnItemClickListener failureSelected = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id) {

            // The position maps straight into failureList because the adapter wraps this same
            // list.
            Failure f = failureList.get(position);
            if (facebookLogged) {
                // The full image file is decoded into memory for the share dialog.
                Bitmap bitmap = BitmapFactory.decodeFile(f.getFile().getPath());

                SharePhoto photo = new SharePhoto.Builder()
                        .setBitmap(bitmap)
                        .build();
                SharePhotoContent content = new SharePhotoContent.Builder()
                        .addPhoto(photo)
                        .build();
                ShareDialog shareDialog = new ShareDialog(FailedAttemptsActivity.this);

                shareDialog.show(content);
            } else {
                // Without a Facebook profile, the file is sent through the system chooser as a
                // file URI with a text link.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                Uri screenshotUri = Uri.fromFile(f.getFile());

                sharingIntent.setType("image/*");
                // The app name is lowercased and its spaces become hyphens, so "My App" turns into
                // "my-app" as the last path segment of the link.
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        "http://share.vendor.example/" +
                                FailedAttemptsActivity.this.getString(R.string.app_name)
                                        .toLowerCase().replace(" ", "-") + "/");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                startActivity(Intent.createChooser(sharingIntent, "Share image using"));
            }
        }
    };

    /**
     * Method used to populated the grid with the Failure objects
     */
    private void reloadGrid() {
        //Load the intruder Pics:
        failureList = getFailures();
        //Put the list in an adapter and set the adapter as data source
        adapter = new FailureAdapter(this, failureList);
        // A fresh adapter is set on each reload, so the grid always reflects the list just read
        // from disk.
        gvMain.setAdapter(adapter);
        gvMain.setOnItemClickListener(failureSelected);
    }

    /**
     * Method that creates a Failure object for each saved picture, newest first
     * @return the ArrayList representing the failed logins, or null if the directory cannot be created
     */
    private ArrayList<Failure> getFailures() {
        // The list is returned empty when the folder exists but holds no files.
        ArrayList<Failure> list = new ArrayList<Failure>();
        //Open the pictures directory
        File selfDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), getString(R.string.app_name));

        // The folder is created if absent. If it is absent and creation fails, null is returned
        // instead of an empty list.
        if (!selfDir.exists()
                && !selfDir.mkdirs()) {
            Log.d(getString(R.string.app_name), "failed to create directory");
            return null;
        }
        else if (selfDir.listFiles() != null) {
            // Every entry, including any subfolder, becomes a Failure. Inserting at index 0
            // reverses the listFiles order, so [a, b, c] becomes [c, b, a].
            for (File f:selfDir.listFiles()) {
                Failure failure = new Failure();
                failure.setFile(f);
                failure.setName(f.getName());
                list.add(0, failure);
            }
        }

        return list;
    }

    private ImageView ivFacebook;
    private ImageView ivGooglePlus;
    private ImageView ivYoutube;
    private ImageView ivTwitter;

    /**
     * For each button, a link resource of "0" hides it; any other value becomes the URL opened on
     * tap.
     */
    private void setupSocialButtons() {
        ivFacebook = (ImageView) findViewById(R.id.btn_social_facebook);
        ivGooglePlus = (ImageView) findViewById(R.id.btn_social_gplus);
        ivYoutube = (ImageView) findViewById(R.id.btn_social_youtube);
        ivTwitter = (ImageView) findViewById(R.id.btn_social_twitter);

        if (getString(R.string.social_link_facebook).contentEquals("0")) {
            ivFacebook.setVisibility(View.GONE);
        } else {
            ivFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link resource is read again at click time, not captured when the
                    // listener is set.
                    openURL(getString(R.string.social_link_facebook));
                }
            });
        }

        if (getString(R.string.social_link_gplus).contentEquals("0")) {
            ivGooglePlus.setVisibility(View.GONE);
        } else {
            ivGooglePlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openURL(getString(R.string.social_link_gplus));
                }
            });
        }

        if (getString(R.string.social_link_twitter).contentEquals("0")) {
            ivTwitter.setVisibility(View.GONE);
        } else {
            ivTwitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openURL(getString(R.string.social_link_twitter));
                }
            });
        }

        if (getString(R.string.social_link_youtube).contentEquals("0")) {
            ivYoutube.setVisibility(View.GONE);
        } else {
            ivYoutube.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openURL(getString(R.string.social_link_youtube));
                }
            });
        }

        showHideFacebookElements();
    }

    /**
     * The string is handed to the system as an ACTION_VIEW URI, so any installed app that handles
     * it may open it.
     */
    private void openURL(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }
}
