package com.adsdk.sdk.nativeads;

/**
 * Stand-in for MobFox's NativeAdManager (no ad server here).
 */
public class NativeAdManager {
}
