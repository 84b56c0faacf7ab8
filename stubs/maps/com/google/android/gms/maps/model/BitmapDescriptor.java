/*
 * Stand-in for the Google Maps SDK (Google Play services draws the real map; no machine here has
 * it): a marker icon, kept as the hue of the default marker.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
