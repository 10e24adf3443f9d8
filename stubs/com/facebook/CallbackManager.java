package com.facebook;

import android.content.Intent;

/**
 * Stand-in for Facebook's CallbackManager (no Facebook sign-in here): no result is ever its own.
 */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        /**
         * Always answers false, unlike Facebook's, which claims request codes it has a callback
         * for.
         */
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
