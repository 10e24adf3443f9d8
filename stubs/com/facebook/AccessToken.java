package com.facebook;

/**
 * Stand-in for Facebook's AccessToken (no Facebook sign-in here).
 */
public final class AccessToken {
}
