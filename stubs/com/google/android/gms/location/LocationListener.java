// Stand-in for Google Play services' location listener (see GoogleApiAvailability).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
