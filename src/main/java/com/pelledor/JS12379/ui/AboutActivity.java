/*
 * Shows the about page in a WebView under a title bar whose left area closes the screen. The page
 * address comes from ClientConfig.about, and the WebView is destroyed along with the activity.
 */
package com.pelledor.JS12379.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelledor.JS12379.R;
import com.pelledor.JS12379.base.ClientConfig;
import com.pelledor.JS12379.view.EaseTitleBar;

/**
 * 关于：显示 ClientConfig.about 网页。
 */
public class AboutActivity extends Activity {

    private EaseTitleBar titleBar;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        titleBar = (EaseTitleBar) findViewById(R.id.EaseTitleBar);
        titleBar.setOnLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The title comes from a string resource, so it follows the device language.
        titleBar.setTitle(getString(R.string.about_activity_title));

        webView = (WebView) findViewById(R.id.about_webview);
        // Links open in this WebView, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(ClientConfig.about);
    }

    @Override
    protected void onDestroy() {
        // Destroying the WebView before the superclass call frees its page and resources when the
        // screen closes.
        webView.destroy();
        super.onDestroy();
    }
}
