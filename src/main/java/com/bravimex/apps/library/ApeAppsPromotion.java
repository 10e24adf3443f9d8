package com.bravimex.apps.library;

/**
 * The makers' promotion object: CameraApplication creates one and the screens take it from there.
 */
public class ApeAppsPromotion
{
}
