package com.facebook;

/**
 * Stand-in for Facebook's FacebookException (no Facebook sign-in here).
 */
public class FacebookException extends RuntimeException {
}
