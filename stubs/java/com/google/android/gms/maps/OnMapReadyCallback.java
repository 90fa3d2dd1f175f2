// Stand-in for Google Maps SDK (com.google.android.gms.maps): called with the GoogleMap once it is
// ready (see MapFragment.getMapAsync).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
