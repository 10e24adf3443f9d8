package com.amazon.device.ads;

/**
 * Stand-in for Amazon Mobile Ads' AdProperties (no ad server here).
 */
public class AdProperties {
}
