/*
 * Stand-in for Google Maps' OnMapReadyCallback (the maps library binds to the Play services app, which these
 * machines lack). The callback of MapFragment.getMapAsync.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
