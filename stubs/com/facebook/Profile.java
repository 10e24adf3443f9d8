package com.facebook;

/**
 * Stand-in for Facebook's Profile (no Facebook sign-in here): nobody is signed in until a caller
 * sets a current profile.
 */
public final class Profile {
    private static Profile currentProfile;

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    /**
     * Tells no ProfileTracker, unlike Facebook's, whose trackers hear of the change.
     */
    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }
}
