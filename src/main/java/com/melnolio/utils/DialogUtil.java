/*
 * Reads the navigation bar height from the platform's internal resources, looked up by name.
 */
package com.melnolio.utils;

import android.content.Context;
import android.content.res.Resources;

public class DialogUtil {

    /**
     * Height in pixels of the system navigation bar, or 0 on a device that shows none.
     */
    public static int getNavBarHeight(Context context) {
        Resources resources = context.getResources();
        int showId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        // A missing config_showNavigationBar resource (id 0) does not mean there is no bar; only
        // an explicit false returns 0.
        if (showId > 0 && !resources.getBoolean(showId)) {
            return 0;
        }
        int heightId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // Without the dimension resource the height is 0.
        return heightId > 0 ? resources.getDimensionPixelSize(heightId) : 0;
    }
}
