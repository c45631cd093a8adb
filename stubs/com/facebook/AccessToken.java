// Stand-in for the Facebook SDK (sign-in and share service), which cannot be had here. See README,
// "Stand-ins".
// Nobody can sign in here, so there is never a current token.
package com.facebook;

public final class AccessToken {
    public static AccessToken getCurrentAccessToken() {
        return null;
    }
}
