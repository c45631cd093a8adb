// Stand-in for the Google Maps SDK's line (see LatLng): kept in memory by its map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final Runnable onChange;
    private List<LatLng> points;
    /**
     * Color and width are fixed once the line is built, while the SDK's Polyline also has setColor
     * and setWidth.
     */
    private final int color;
    private final float width;
    private boolean removed;

    public Polyline(PolylineOptions options, Runnable onChange) {
        this.onChange = onChange;
        points = new ArrayList<>(options.points);
        color = options.color;
        width = options.width;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        onChange.run();
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void remove() {
        removed = true;
        onChange.run();
    }
}
