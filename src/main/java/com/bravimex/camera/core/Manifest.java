package com.bravimex.camera.core;

/**
 * Holds the flashlight permission name as a constant.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Allows to access the flashlight
         */
        public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";
    }
}
