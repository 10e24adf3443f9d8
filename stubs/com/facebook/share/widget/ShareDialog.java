package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.SharePhotoContent;

/**
 * Stand-in for Facebook's ShareDialog (no Facebook sharing here): it takes its content and
 * goes nowhere.
 */
public class ShareDialog {
    public ShareDialog(Activity activity) {
    }

    public void show(SharePhotoContent content) {
        Log.i("ShareDialog", "Sharing " + content.getPhotos().size() + " photo(s) goes nowhere here");
    }
}
