// Stand-in for the Google Maps SDK's marker (see LatLng): kept in memory by its map.
package com.google.android.gms.maps.model;

public final class Marker {
    private final Runnable onChange;
    private LatLng position;
    private final String title;
    private final BitmapDescriptor icon;
    private boolean removed;

    public Marker(MarkerOptions options, Runnable onChange) {
        this.onChange = onChange;
        position = options.position;
        title = options.title;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        onChange.run();
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    /**
     * The SDK's Marker has no isRemoved; here remove sets this flag and runs onChange.
     */
    public boolean isRemoved() {
        return removed;
    }

    public void remove() {
        removed = true;
        onChange.run();
    }
}
