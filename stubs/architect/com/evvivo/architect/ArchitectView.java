// Stand-in for the augmented-reality renderer, which is not rebuilt: a web view that loads the
// page and runs the JavaScript it is handed.

package com.evvivo.architect;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ArchitectView extends WebView {

    public ArchitectView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
    }

    public void load(String url) {
        loadUrl(url);
    }

    public void callJavascript(String js) {
        evaluateJavascript(js, null);
    }
}
