// Stand-in for the Facebook SDK (sign-in and share service), which cannot be had here. See README,
// "Stand-ins".
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Never handles a result, unlike the SDK's manager.
                    return false;
                }
            };
        }
    }
}
