/*
 * Stand-in for Google Maps' CameraUpdate (the maps library binds to the Play services app, which these
 * machines lack). A camera move: a target point.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
