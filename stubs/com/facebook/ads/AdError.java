package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's AdError (no ad server here).
 */
public class AdError {
}
