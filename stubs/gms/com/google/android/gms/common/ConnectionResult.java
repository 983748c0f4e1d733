/*
 * Stand-in for Google Play services' ConnectionResult (the library binds to the Play services
 * app, which these machines lack). Only the constant the app reads.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
