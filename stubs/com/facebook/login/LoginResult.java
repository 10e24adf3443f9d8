package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Stand-in for Facebook's LoginResult (no Facebook sign-in here).
 */
public class LoginResult {
    private AccessToken accessToken;

    /**
     * Always null here; Facebook's result holds the granted token.
     */
    public AccessToken getAccessToken() {
        return accessToken;
    }
}
