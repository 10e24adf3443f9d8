package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's Ad (no ad server here).
 */
public interface Ad {
    void destroy();
}
