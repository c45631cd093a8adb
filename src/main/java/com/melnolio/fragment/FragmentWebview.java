/*
 * Full-screen WebView that shows the privacy page, whose address comes from the string resources.
 */
package com.melnolio.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melnolio.R;
import com.melnolio.networkhandler.WebClientDevWrapper;

/**
 * Shows the privacy page in a web view. The info screen starts it with an Intent, so it is an
 * activity.
 */
public class FragmentWebview extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Links open inside this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // Goes through serverUrl, so the page comes from the configured server whenever the
        // setting is present.
        webView.loadUrl(WebClientDevWrapper.serverUrl(getString(R.string.privacy_url)));
    }
}
