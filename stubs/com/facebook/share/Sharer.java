// Stand-in for the Facebook SDK (sign-in and share service), which cannot be had here. See README,
// "Stand-ins".
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
