/*
 * Stand-in for Google Maps' CameraPosition (the maps library binds to the Play services app, which these
 * machines lack). Where the map looks.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;

    public CameraPosition(LatLng target) {
        this.target = target;
    }
}
