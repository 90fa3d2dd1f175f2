// Stand-in for Google Maps SDK (com.google.android.gms.maps.model): a marker on the stand-in
// GoogleMap. It keeps position, title, snippet, icon and whether its info window is shown; nothing is
// drawn. getIconForTest is stand-in only.
package com.google.android.gms.maps.model;

public final class Marker {

    private final String id;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private boolean infoWindowShown;
    private boolean removed;

    /** Made by GoogleMap.addMarker. */
    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latlng) {
        if (latlng == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = latlng;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setIcon(BitmapDescriptor iconDescriptor) {
        this.icon = iconDescriptor;
    }

    /** Shows the info window; as in the real map, only a marker with a title has one. */
    public void showInfoWindow() {
        infoWindowShown = title != null;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** Removes the marker from its map. */
    public void remove() {
        removed = true;
        infoWindowShown = false;
    }

    /** Stand-in only: whether remove() was called (the map then no longer lists it). */
    public boolean isRemovedForTest() {
        return removed;
    }

    /** Stand-in only: the marker's icon (null for the default red marker). */
    public BitmapDescriptor getIconForTest() {
        return icon;
    }

    @Override
    public String toString() {
        return "Marker{" + id + " " + position + " title=" + title + " snippet=" + snippet + "}";
    }
}
