/*
 * Holds the fully qualified name of the app's C2D_MESSAGE permission.
 */
package me.jonas.vertretungsplan;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "me.jonas.vertretungsplan.permission.C2D_MESSAGE";
    }
}
