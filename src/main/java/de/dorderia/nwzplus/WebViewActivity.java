/*
 * Inflates activity_web_view, loads the URL_TO_LOAD extra into its WebView and gives the back
 * button the BACK_LABEL text; the button's click only calls finish, returning to whichever screen
 * started this one.
 */
package de.dorderia.nwzplus;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

/**
 * Shows the page at extra URL_TO_LOAD inside the app, with a button labelled by extra BACK_LABEL
 * that closes it.
 */
public class WebViewActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        WebView webView = (WebView) findViewById(R.id.web_view);
        // Links open in this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("URL_TO_LOAD"));

        Button back = (Button) findViewById(R.id.back_button);
        // A missing label gives null, which TextView shows as empty text.
        back.setText(getIntent().getStringExtra("BACK_LABEL"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
