/*
 * Opens the URL from the EXTERNAL_LINK intent extra in a WebView with JavaScript enabled. File
 * downloads the page starts are passed to DownloadTask.
 */
package com.daltenix.client.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.zenrevik.sing.tv.R;

import com.daltenix.client.utils.DownloadTask;

/**
 * 使用WebView展示外部连接
 */
public class ExternalLinkActivity extends Activity implements DownloadListener {

    private WebView webView;
    String link;

    /**
     * The client gets a reference to this activity when the field is initialized.
     */
    private WebViewClient webViewClient = new ExternalLinkWebViewClient(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String url = null;
        if (intent != null) {
            url = intent.getStringExtra("EXTERNAL_LINK");
        }
        // With no intent or no extra, the activity closes before any layout is set.
        if (url == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_external_link);
        webView = (WebView) findViewById(R.id.wb_external_link);
        webView.getSettings().setJavaScriptEnabled(true);
        // Downloads the page triggers come to onDownloadStart instead of the WebView.
        webView.setDownloadListener(this);
        webView.setWebViewClient(webViewClient);

        webView.loadUrl(url);
    }


    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

        // The download starts only when link is non-null; otherwise the request is dropped with no
        // message.
        if (link != null) {
            new DownloadTask(this, url, link, false).start();
        }

    }
}
