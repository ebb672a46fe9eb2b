/*
 * Holds the app's custom permission names as string constants, each prefixed with the app's
 * package name.
 */
package com.evbebex.apps.myportovecchio;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.evbebex.apps.myportovecchio.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.evbebex.apps.myportovecchio.permission.MAPS_RECEIVE";
    }
}
