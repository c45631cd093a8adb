// Stand-in for the Facebook SDK (sign-in and share service), which cannot be had here. See README,
// "Stand-ins".
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    /**
     * Initializes nothing, unlike the SDK.
     */
    public static void sdkInitialize(Context context) {
    }
}
