/*
 * Stand-in for the Google Maps SDK (Google Play services draws the real map; no machine here has
 * it): a camera move, as the position it leads to.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
