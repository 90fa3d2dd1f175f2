// Stand-in for Google Maps SDK (com.google.android.gms.maps.model): a marker image. Nothing is drawn;
// the stand-in only remembers the hue of a default marker (getHueForTest, not in the real library).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    /** Stand-in only: the default marker's hue (0 for the red default). */
    public float getHueForTest() {
        return hue;
    }
}
