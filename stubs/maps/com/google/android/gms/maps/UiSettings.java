/*
 * Stand-in for the Google Maps SDK (Google Play services draws the real map; no machine here has
 * it): the map's control settings, kept in memory.
 */
package com.google.android.gms.maps;

public class UiSettings {
    private boolean myLocationButtonEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
