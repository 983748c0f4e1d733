package de.ixtebex.fahrmit.android.main;

/**
 * Stand-in for the generated Manifest class, providing the C2D_MESSAGE permission name.
 */
public final class Manifest {
    /**
     * Holds the permission name used for C2D messages.
     */
    public static final class permission {
        /**
         * Full name is this app's package name followed by ".permission.C2D_MESSAGE".
         */
        public static final String C2D_MESSAGE = "de.ixtebex.fahrmit.android.main.permission.C2D_MESSAGE";
    }
}
