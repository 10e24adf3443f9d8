package com.amazon.device.ads;

/**
 * Stand-in for Amazon Mobile Ads' AdError (no ad server here).
 */
public class AdError {
}
