/*
 * Shows one course item as a web page. setUpItem, from CourseItemActivity, wires the next and
 * previous labels and the progress bar. The window is then secured if secure mode is on. The
 * WebView gets JavaScript and DOM storage, and a client that shows the progress bar while a page
 * loads. A given URL is loaded directly. Otherwise the item's stored record, looked up by the
 * inherited itemId, is decrypted, its html field is loaded under the session host, and any failure
 * goes to onError.
 */
package com.galridex.reader.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galridex.reader.utility.CourseDecryptManager;
import com.witbox.courses.R;

import org.json.JSONObject;

import app.assessment.UserSession2;

/**
 * A course item shown as a web page (article, form, code, link, activity): loads the URL it is
 * given, or, in a downloaded course (empty URL), the page kept in the course's files.
 */
public class WebviewActivity extends CourseItemActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        ProgressBar progress = findViewById(R.id.progress_bar);
        setUpItem(findViewById(R.id.next_item_label), findViewById(R.id.prev_item_label),
                findViewById(R.id.view_seperator), progress);
        // FLAG_SECURE stops screenshots and screen recording of this window, and it shows blank in
        // the recent-apps view.
        if (app.isSecureModeEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        TextView titleView = findViewById(R.id.txt_title);
        titleView.setText(getIntent().getStringExtra("TITLE"));
        findViewById(R.id.ib_back).setOnClickListener(v -> finish());

        WebView webView = findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // With a WebViewClient set, links the page follows load inside this WebView instead of
        // being handed to a browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
            }
        });

        String url = getIntent().getStringExtra("URL");
        // A null URL and an empty URL both mean the page comes from the course's own files.
        if (url == null || url.isEmpty()) {
            try {
                String record = CourseDecryptManager.instance.decryptFile(itemId);
                // The host, prefixed with https, is used as the base URL, so relative links and
                // resources in the stored HTML resolve against the course host.
                webView.loadDataWithBaseURL("https://" + UserSession2.getInstance(this).getHost(),
                        new JSONObject(record).getString("html"), "text/html", "UTF-8", null);
            } catch (Exception e) {
                e.printStackTrace();
                onError(app.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"));
            }
        } else {
            webView.loadUrl(url);
        }
    }
}
