/*
 * Stand-in for Google Maps' BitmapDescriptor (the maps library binds to the Play services app, which these
 * machines lack). Names the drawable of a marker icon.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
