// Stand-in for the Google Maps SDK's marker icon (see LatLng): a drawable resource id, 0 = default pin.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * The SDK's BitmapDescriptor has no public getter like this one.
     */
    public int getResourceId() {
        return resourceId;
    }
}
