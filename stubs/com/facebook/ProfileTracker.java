package com.facebook;

/**
 * Stand-in for Facebook's ProfileTracker (no Facebook sign-in here): the profile never changes
 * by itself, so it never calls back.
 */
public abstract class ProfileTracker {
    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
    }
}
