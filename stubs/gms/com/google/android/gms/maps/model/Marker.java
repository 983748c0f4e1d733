/*
 * Stand-in for Google Maps' Marker (the maps library binds to the Play services app, which these
 * machines lack). A marker placed on the map.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public String getTitle() {
        return options.title;
    }
}
