/*
 * Stand-in for the Google Maps SDK (Google Play services draws the real map; no machine here has
 * it): told when the map of a SupportMapFragment is ready.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
