/*
 * Stand-in for Google Maps' UiSettings (the maps library binds to the Play services app, which these
 * machines lack). Keeps the one setting the app makes.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean myLocationButtonEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
