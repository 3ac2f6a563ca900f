/*
 * Loads AppController.WEBSITE_URL into one WebView with JavaScript turned on, so followed links
 * open inside the same view.
 */
package com.melbedex.radiolite.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melbedex.radiolite.AppController;
import com.melbedex.radiolite.R;

/**
 * Shows the station's website inside the app.
 */
public class VisitWebsiteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_website);
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes tapped links load in this WebView instead of handing the URL
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(AppController.WEBSITE_URL);
    }
}
