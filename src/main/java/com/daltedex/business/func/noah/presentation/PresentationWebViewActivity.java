/*
 * Makes a WebView the whole content and loads the URL from the Intent's EXTRA_URL, with the window
 * title taken from EXTRA_STRING_TITLE. No other WebView settings are changed, so its defaults
 * apply.
 */
package com.daltedex.business.func.noah.presentation;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** Shows a promotion's page. */
public class PresentationWebViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("PresentationClient.EXTRA_STRING_TITLE"));
        WebView web = new WebView(this);
        setContentView(web);
        web.loadUrl(getIntent().getStringExtra("PresentationClient.EXTRA_URL"));
    }
}
