/*
 * Stand-in for Google Maps' LatLng (the maps library binds to the Play services app, which these
 * machines lack). A plain point.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
