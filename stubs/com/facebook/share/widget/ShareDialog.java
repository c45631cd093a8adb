// Stand-in for the Facebook SDK (sign-in and share service), which cannot be had here. See README,
// "Stand-ins".
// Without Facebook nothing can be shared: show() reports an error to the registered callback.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    /**
     * The callback manager is ignored; the error reaches the callback directly, not through
     * onActivityResult as in the SDK.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(final ShareLinkContent content) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(new FacebookException("Facebook is hier niet beschikbaar: "
                            + content.getContentUrl() + " is niet gedeeld"));
                }
            }
        });
    }
}
