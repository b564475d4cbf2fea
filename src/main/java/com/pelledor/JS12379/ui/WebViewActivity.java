/*
 * Shows HTML text passed in the starting intent inside a WebView, under a title bar whose left
 * area closes the screen. The title and the HTML both come from intent extras, and the WebView is
 * destroyed with the activity.
 */
package com.pelledor.JS12379.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelledor.JS12379.R;
import com.pelledor.JS12379.view.EaseTitleBar;

/**
 * 网页内容页：extra "title" 为标题，extra "data" 为 HTML 内容。
 */
public class WebViewActivity extends Activity {

    private EaseTitleBar titleBar;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        titleBar = (EaseTitleBar) findViewById(R.id.EaseTitleBar);
        titleBar.setOnLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        String title = getIntent().getStringExtra("title");
        // Either extra may be absent: a missing title leaves the bar blank, and missing HTML is
        // shown as an empty page.
        String data = getIntent().getStringExtra("data");
        titleBar.setTitle(title);

        webView = (WebView) findViewById(R.id.webview_web);
        // Link taps load inside this WebView instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        // No base URL: the HTML is shown as given; relative links in it are not resolved.
        webView.loadDataWithBaseURL(null, data == null ? "" : data, "text/html", "utf-8", null);
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
