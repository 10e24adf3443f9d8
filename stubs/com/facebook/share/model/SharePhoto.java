package com.facebook.share.model;

import android.graphics.Bitmap;

/**
 * Stand-in for Facebook's SharePhoto (no Facebook sharing here): a photo to share.
 */
public final class SharePhoto {
    public static final class Builder {
        /**
         * Ignores the bitmap; Facebook's photo keeps it.
         */
        public Builder setBitmap(Bitmap bitmap) {
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto();
        }
    }
}
