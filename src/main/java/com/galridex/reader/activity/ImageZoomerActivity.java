/*
 * onCreate sets up one WebView for zoom and installs a request interceptor only when course_path
 * is given. It then loads either the table HTML or a one-image page built around URL. With the
 * interceptor in place, every resource the page requests goes to CourseDecryptManager for that
 * course, keyed by the decoded URL, the assessment id and the last path segment as the file name.
 */
package com.galridex.reader.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.reader.utility.CourseDecryptManager;
import com.witbox.courses.R;

import java.net.URLDecoder;

/**
 * Shows a question's image (URL) or table (TABLE_HTML, resolved against IMG_BASE_URL) full screen
 * with pinch zoom. For a downloaded course (course_path given) images are read from the course
 * files instead of the network.
 */
public class ImageZoomerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_zoomer);
        findViewById(R.id.zoomer_close).setOnClickListener(v -> finish());
        WebView webView = findViewById(R.id.zoomer_web_view);
        // Pinch zoom works without on-screen buttons. Wide viewport plus overview mode fit the
        // content to the screen width at first.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        String coursePath = getIntent().getStringExtra("course_path");
        if (coursePath != null) {
            String courseId = getIntent().getStringExtra("course_id");
            String assessmentId = getIntent().getStringExtra("assessment_id");
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    // Decoded first, so escapes such as %20 become plain characters in both the
                    // URL and the file name.
                    String url = URLDecoder.decode(request.getUrl().toString());
                    try {
                        return CourseDecryptManager.fromPath(courseId, coursePath)
                                .getResponse(url, assessmentId, url.substring(url.lastIndexOf('/') + 1));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Returning null lets the WebView load the request itself.
                        return null;
                    }
                }
            });
        }
        String tableHtml = getIntent().getStringExtra("TABLE_HTML");
        // A non-empty TABLE_HTML takes precedence, and IMG_BASE_URL lets its relative image paths
        // resolve.
        if (!TextUtils.isEmpty(tableHtml)) {
            webView.loadDataWithBaseURL(getIntent().getStringExtra("IMG_BASE_URL"), tableHtml, "text/html", "UTF-8", null);
        } else {
            // Zero margin and 100% width make the image span the screen, and zooming starts from
            // there.
            String html = "<html><body style='margin:0'><img style='width:100%' src=\""
                    + getIntent().getStringExtra("URL") + "\"/></body></html>";
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    }
}
