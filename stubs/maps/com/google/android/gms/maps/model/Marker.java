/*
 * Stand-in for the Google Maps SDK (Google Play services draws the real map; no machine here has
 * it): a marker on the in-memory map.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> map;
    private final LatLng position;
    private final String title;
    private final BitmapDescriptor icon;

    public Marker(List<Marker> map, LatLng position, String title, BitmapDescriptor icon) {
        this.map = map;
        this.position = position;
        this.title = title;
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    /** The hue of the default marker this one shows. */
    public float getHue() {
        return icon.hue;
    }

    public void remove() {
        map.remove(this);
    }
}
