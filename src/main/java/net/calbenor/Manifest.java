/*
 * Holds permission name strings as constants, read as Manifest.permission fields.
 */
package net.calbenor;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "net.calbenor.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "net.calbenor.googlemapsv2.permission.MAPS_RECEIVE";
    }
}
