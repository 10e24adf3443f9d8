package com.adsdk.sdk.banner;

/**
 * Stand-in for MobFox's banner AdView (no ad server here).
 */
public class AdView {
}
