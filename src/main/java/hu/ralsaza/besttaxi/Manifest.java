/*
 * Holds the app's custom permission names as string constants, grouped in a nested class named
 * permission.
 */
package hu.ralsaza.besttaxi;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE=
            "hu.ralsaza.besttaxi.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE=
            "hu.ralsaza.besttaxi.permission.MAPS_RECEIVE";
    }
}
