/*
 * Holds the app's custom permission name as a string constant.
 */
package com.torvero.android;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE="com.torvero.android.permission.MIPUSH_RECEIVE";
    }
}
