package com.elravo.dragoneternityandroid;

/**
 * The permission string is the application package name followed by .permission.C2D_MESSAGE.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission for cloud to device messaging.
         */
        public static final String C2D_MESSAGE = "com.elravo.dragoneternityandroid.permission.C2D_MESSAGE";
    }
}
