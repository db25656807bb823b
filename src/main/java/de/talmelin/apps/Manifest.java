/*
 * Holds the app's two custom permission names as string constants for use in code.
 */
package de.talmelin.apps;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="de.talmelin.apps.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="de.talmelin.apps.permission.MAPS_RECEIVE";
    }
}
