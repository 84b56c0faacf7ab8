/*
 * Stand-in for the Google Maps SDK (Google Play services draws the real map; no machine here has
 * it): the map's controls, which the plain area here does not draw.
 */
package com.google.android.gms.maps;

public class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
