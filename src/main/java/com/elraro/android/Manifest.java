/*
 * Exposes this app's C2D_MESSAGE permission name as a constant.
 */
package com.elraro.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.elraro.android.permission.C2D_MESSAGE";
    }
}
