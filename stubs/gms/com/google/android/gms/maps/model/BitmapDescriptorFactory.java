/*
 * Stand-in for Google Maps' BitmapDescriptorFactory (the maps library binds to the Play services app, which these
 * machines lack). Only the call the app makes.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
