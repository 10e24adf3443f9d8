package com.amazon.device.ads;

/**
 * Stand-in for Amazon Mobile Ads' Ad (no ad server here).
 */
public interface Ad {
}
