/*
 * Checks the in-app browser activity built with a URL extra. The shadow WebView's last loaded URL
 * must be that address. The test then calls the activity's WebChromeClient file chooser directly.
 * It checks the document-picker intent started for result and delivers a picked image back through
 * the shadow activity. The value handed to the page's callback is captured in a holder array.
 */
package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.galridex.reader.activity.LoginLogoutWebViewActivity;
import com.witbox.courses.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The in-app browser: it loads the page it was given, and its file chooser hands the picked file to the page. */
@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    @Test
    public void loadsPageAndPicksFile() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), LoginLogoutWebViewActivity.class)
                .putExtra("URL", "https://acmelearn.example/welcome");
        LoginLogoutWebViewActivity browser = Robolectric.buildActivity(LoginLogoutWebViewActivity.class, open).setup().get();
        WebView webView = browser.findViewById(R.id.webView);
        assertEquals("https://acmelearn.example/welcome", shadowOf(webView).getLastLoadedUrl());

        // A one-element holder lets the callback lambda store the value it receives.
        Uri[][] picked = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> picked[0] = value;
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, null);
        ShadowActivity.IntentForResult chooser = shadowOf(browser).getNextStartedActivityForResult();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, chooser.intent.getAction());
        assertEquals("image/*", chooser.intent.getType());

        Uri photo = Uri.parse("content://media/photo/1");
        // receiveResult routes the result to the activity under the chooser's intent, and the
        // activity passes the result's data URI on as the callback's array.
        shadowOf(browser).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, picked[0][0]);
    }
}
