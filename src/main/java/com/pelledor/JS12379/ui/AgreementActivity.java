/*
 * Shows the usage agreement page in a WebView loaded from ClientConfig.agreement, under a title
 * bar whose left area finishes the activity. onDestroy destroys the WebView together with the
 * screen.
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
 * 使用协议：显示 ClientConfig.agreement 网页。
 */
public class AgreementActivity extends Activity {

    private EaseTitleBar titleBar;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        titleBar = (EaseTitleBar) findViewById(R.id.EaseTitleBar);
        // The left area acts as back: tapping it closes only this screen and returns to the one
        // below.
        titleBar.setOnLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleBar.setTitle(getString(R.string.agreement_activity_title));

        webView = (WebView) findViewById(R.id.agreement_webview);
        // Links open in this WebView, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(ClientConfig.agreement);
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView's page and resources before the activity itself is torn down.
        webView.destroy();
        super.onDestroy();
    }
}
