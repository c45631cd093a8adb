// Stand-in for the Facebook SDK (sign-in and share service), which cannot be had here. See README,
// "Stand-ins".
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
