package com.amazon.device.ads;

/**
 * Stand-in for Amazon Mobile Ads' AdTargetingOptions (no ad server here).
 */
public class AdTargetingOptions {
}
