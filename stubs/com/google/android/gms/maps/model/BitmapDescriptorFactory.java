// Stand-in for the Google Maps SDK's icon factory (see LatLng).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    /**
     * This works before any map is ready, unlike the SDK, whose factory fails until maps are
     * initialized.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }

    public static BitmapDescriptor defaultMarker() {
        return new BitmapDescriptor(0);
    }
}
