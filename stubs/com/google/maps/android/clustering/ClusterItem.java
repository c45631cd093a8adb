// Stand-in for the Maps SDK utility library's clustering (com.google.maps.android.clustering), which
// is bound to the real map renderer. See README, "Stand-ins".
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    /**
     * This interface has only a position, while the library's ClusterItem also asks for getTitle
     * and getSnippet.
     */
    LatLng getPosition();
}
