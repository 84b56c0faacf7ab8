/*
 * Stand-in for the Google Maps SDK (Google Play services draws the real map; no machine here has
 * it): where the camera points and how far it is zoomed.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
