/*
 * Opens a web page inside the app. The URL comes from the HomeBean passed under the
 * "EXTERNAL_LINK" extra, with a fixed fallback page, and is shown in a WebView with JavaScript,
 * zoom and DOM storage on. The web client records the file name of any link ending in "apk", and
 * the activity, as the download listener, then starts an ApkDownloader for that name. The loading
 * overlay hides when a page finishes, and the back key walks WebView history before closing the
 * screen.
 */
package cn.zenrevik.sing.tv.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.bean.HomeBean;
import cn.zenrevik.sing.utils.ApkDownloader;

public class ExternalLinkActivity extends BaseActivity implements DownloadListener {
    private String url;
    private WebView webView;
    private RelativeLayout loadingView;
    /**
     * Set by shouldOverrideUrlLoading and read by onDownloadStart; it stays null until an apk link
     * is clicked, so earlier downloads are ignored.
     */
    private String apkName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("外链");
        setContentView(R.layout.activity_external_link);
        // Must run before initWebView, which loads url.
        readUrlFromIntent();
        initWebView();
    }

    private void initWebView() {
        loadingView = (RelativeLayout) findViewById(R.id.web_waite);
        webView = (WebView) findViewById(R.id.web_external_link);
        // webClient is a field initializer, so it already exists when onCreate calls this method.
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setDownloadListener(this);
        webView.loadUrl(url);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
    }

    private void readUrlFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            HomeBean bean = (HomeBean) intent.getSerializableExtra("EXTERNAL_LINK");
            if (bean != null) {
                url = bean.getUrl();
            }
        }

        // A missing intent, a missing bean or a bean without a URL all end here and use the fixed
        // page.
        if (TextUtils.isEmpty(url))
            url = "http://form.mikecrm.com/cen3dP";
    }

    WebViewClient webClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null) {
                // apk链接只记下文件名，由下载监听处理
                if (url.endsWith("apk")) {
                    // Keeps the text after the last slash, e.g. ".../files/app.apk" gives
                    // "app.apk"; the method then returns false, so the WebView keeps the request
                    // and the download listener receives it.
                    apkName = url.substring(url.lastIndexOf("/") + 1);
                } else {
                    view.loadUrl(url);
                    return false;
                }
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs after every finished page, including pages reached by going back.
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks history first; only when no earlier page remains does the default handling
        // close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onDownloadStart(String downloadUrl, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        if (apkName != null) {
            // Pairs the URL the WebView reports with the remembered apk name.
            ApkDownloader downloader = new ApkDownloader(this, downloadUrl, apkName, false);
            downloader.startDownload();
        }
    }
}
