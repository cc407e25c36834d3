/*
 * Runs a single sign-on flow in a WebView and turns its result into an app session. onCreate loads
 * either the logout page or the SSO page, with a return address on the session host. The WebView
 * client watches redirects for one back to that host carrying an ssoToken query value. When it
 * sees one, it stores the token and starts SsoLoginTask. That task posts the token to the login
 * endpoint, stores the returned tokens and user data, and hands a result string to onPostExecute,
 * which picks the next screen and closes this activity.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.onboarding.activities.LoginActivity;
import com.witbox.courses.R;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.assessment.AppUtils;
import app.assessment.UserSession2;
import network.HttpClient;
import network.HttpResponse;

public class SSOActivity extends AppCompatActivity {

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Intent extras are read once in onCreate; domain is the session host, and loginUrl is built
     * from it as the address the SSO page returns to.
     */
    private String url, goToTab, isCartReady, domain, loginUrl, courseWebUrl;
    private UserSession2   session;
    private ApplicationLevel applicationLevel;

    @Override
    public void onBackPressed() {
        // When AppUtils says home should open on back, HomeActivity is started on its default tab;
        // super.onBackPressed then finishes this screen either way.
        if (AppUtils.shouldOpenHomeOnBack(this)) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("GO_TO_TAB", AppUtils.getDefaultTab(SSOActivity.this));
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instamojo_pay);

        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.webview_progress_bar);


        session = UserSession2.getInstance(this);
        applicationLevel = ApplicationLevel.getInstance();

        final Intent intent = getIntent();
        isCartReady = intent.getStringExtra("IS_CART_READY");
        goToTab = intent.getStringExtra("GO_TO_TAB");
        url = intent.getStringExtra("URL");

        if (intent.hasExtra("COURSE_WEB_URL")) {
            courseWebUrl = intent.getStringExtra("COURSE_WEB_URL");
        }

        // domain serves both as the return address and as the host the redirect check in
        // shouldOverrideUrlLoading compares against.
        domain = session.getHost();
        loginUrl = "https://" + domain + "/login/";

        final WebSettings webSettings = webView.getSettings();

        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // Cache mode is set twice; the later LOAD_DEFAULT call on the following lines is the one
        // that takes effect.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        final CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies are accepted because the SSO pages and the org host can be different
        // sites, and the session cookies set during the redirect are copied on below.
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        // Pages loaded over https may not pull in plain http content.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, null);

                // The progress bar shows for every page start, including each redirect hop, and is
                // hidden again in onPageFinished.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so the page stays blank rather than
                // proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The SSO provider redirects back to the org domain with the token as the query value
                Uri redirectUri = Uri.parse(url);
                // The host is compared with and without the port: getAuthority keeps a port, so a
                // domain stored as "host:8080" still matches. A null domain never matches, and
                // every URL then loads normally.
                boolean isOrgDomain = domain != null
                        && (domain.equalsIgnoreCase(redirectUri.getHost())
                        || domain.equalsIgnoreCase(redirectUri.getAuthority()));
                if (isOrgDomain && url.contains("?ssoToken=")) {
                    // The token is the text after the first "=", so "…/?ssoToken=abc" splits into
                    // ["…/?ssoToken", "abc"] and stores "abc".
                    String[] params = url.split("=");
                    session.setSsoToken(params[1]);

                    // The WebView is hidden so the user does not see the org login page while the
                    // native login runs.
                    webView.setVisibility(View.GONE);

                    // Cookies gathered for the redirect URL are copied to the client registration
                    // address so requests made there carry the same session.
                    String cookies = cookieManager.getCookie(url);
                    cookieManager.setCookie("https://accounts.example/clientregistration", cookies);


                    // The thread pool executor lets this task run at once instead of waiting
                    // behind other AsyncTasks on the default serial executor.
                    new SsoLoginTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    // Returning true stops the WebView from loading the redirect target itself.
                    return true;
                }
                else
                {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Cookies are flushed to storage after each page so the ones set during sign-on
                // are kept.
                CookieSyncManager.getInstance().sync();

                progressBar.setVisibility(View.GONE);

                // This intent is the captured activity intent, not the local declared on the next
                // line. In logout mode, the first finished page is taken to mean the logout page
                // has run, and the user is sent home.
                if (intent.hasExtra("LOGOUT_URL")) {
                    Intent intent = new Intent(SSOActivity.this, HomeActivity.class);
                    intent.putExtra("GO_TO_TAB", AppUtils.getDefaultTab(SSOActivity.this));
                    startActivity(intent);
                    finish();
                }
            }

        });

        if (intent.hasExtra("LOGOUT_URL")) {
            webView.loadUrl(intent.getStringExtra("LOGOUT_URL"));
        } else {
            String completeUrl = url.contains("?") ? ("" + url + "&" + "returnurl=") : ("" + url + "?" + "returnurl=");
            completeUrl = completeUrl + URLEncoder.encode(loginUrl);

            webView.loadUrl(completeUrl);
        }

    }

    /**
     * The background result is a string code: "login" for an empty token, "true" for full success,
     * "403" for a refusal whose message is kept in errorMessage, and "false" for everything else.
     */
    public class SsoLoginTask extends AsyncTask<Void, Void, String> {
        String errorMessage;
        @Override
        protected String doInBackground(Void... voids) {
            String isLoginSuccess = "false";
            // The default response code means a post that throws leaves a non-200, non-403 status,
            // so the result stays "false".
            HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
            JSONObject object;

            Map<String, String> postParams = new HashMap<>();

            if (session.getSsoToken().isEmpty()) {
                return "login";
            } else {
                // The SSO token travels in the email field, with an empty password and the
                // SSOTOKEN group telling the login endpoint how to read it.
                postParams.put("email", session.getSsoToken());
            }

            postParams.put("password", "");
            postParams.put("group", "SSOTOKEN");
            postParams.put("app", "android");
            postParams.put("deviceId", AppUtils.getDeviceId(SSOActivity.this));
            postParams.put("model", applicationLevel.getDeviceModel());
            postParams.put("osversion", applicationLevel.getOsVersion());
            try {
                response = HttpClient.post("login", postParams);
            } catch (IllegalStateException | IOException e) {

                e.printStackTrace();
            }

            try {
                if (response.getStatusCode() == 200) {
                    String userEmail = "";

                    object = new JSONObject(response.getBody());
                    if (object.has("userEmail")) {
                        userEmail = object.getString("userEmail");
                    }

                    // The values getString reads ("_id", "userId", "authToken") must be present;
                    // if any is missing, a JSONException skips to the outer catch and the result
                    // stays "false". The values read with optString may be absent.
                    applicationLevel.setUserAccountId(object.getString("_id"));
                    applicationLevel.setUserId(object.getString("userId"));
                    applicationLevel.setSessionAuthToken(object.getString("authToken"));
                    applicationLevel.setMicroToken(object.optString("microserviceAuthToken"));
                    applicationLevel.setCommunityToken(object.optString("communityToken"));

                    if (object.has("booksLastReadLocation")) {
                        session.setBooksLastReadLocation(object.getJSONObject("booksLastReadLocation").toString());
                    }

                    // Downloaded books take priority: downloadedCourses is stored only when the
                    // response has no downloadedBooks.
                    if (object.has("downloadedBooks")) {
                        session.setDownloadedBooks(object.getJSONArray("downloadedBooks").toString());
                        session.syncDownloadedBooks(SSOActivity.this, object.getString("userId"));
                    } else if (object.has("downloadedCourses")) {
                        session.setDownloadedCourses(object.getJSONArray("downloadedCourses").toString());
                    }

                    try {
                        // The profile request runs only after the login tokens are stored, reusing
                        // the cleared map as empty parameters.
                        postParams.clear();
                        response = HttpClient.get("/user/getById", postParams);
                        if (response.getStatusCode() == 200) {
                            session.saveUserData(response.getBody());
                            session.saveUserInfo(
                                    userEmail,
                                    "",
                                    object.optString("phone", ""),
                                    "",
                                    applicationLevel.getUserId(),
                                    applicationLevel.getSessionId()
                            );

                            AppUtils.syncUserData(session.getUserData());

                            // Success needs both calls to return 200; a login that passes but
                            // whose profile fetch fails still returns "false".
                            isLoginSuccess = "true";
                        }
                    } catch (IllegalStateException | IOException e) {
                        e.printStackTrace();
                    }

                }
                else  if(response.getStatusCode()==403)
                {
                    String message = "";
                    // On 403 the body must be JSON with a message field. Otherwise the outer catch
                    // leaves the result as "false" and no message is shown.
                    JSONObject jObj=new JSONObject(response.getBody());
                    message =jObj.getString("message");
                    errorMessage=message;
                    isLoginSuccess="403";
                }

            } catch (Exception e) {

                e.printStackTrace();
            }

            return isLoginSuccess;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Each branch finishes this activity; only "true" and "403" start another screen
                // first.
                if (result.equalsIgnoreCase("login")) {
                    session.setLoginMessage(applicationLevel.getLocalizedString(R.string.login_again_msg, "login_again_msg"));
                    SSOActivity.this.finish();
                } else if (result.equalsIgnoreCase("true")) {
                    Intent intent;

                    // Destinations are chosen in order: a pending course page first, then billing
                    // when the cart is ready, otherwise home on the requested tab or the default
                    // tab. The first two replace the task stack.
                    if (courseWebUrl != null && !courseWebUrl.isEmpty()) {
                        intent = AppUtils.getCourseIntent(SSOActivity.this);
                        intent.putExtra("COURSE_WEB_URL", courseWebUrl);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        SSOActivity.this.startActivity(intent);
                    } else {
                        if (isCartReady.equals("true")) {
                            intent = new Intent(SSOActivity.this, BillingDetailsActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            SSOActivity.this.startActivity(intent);
                        } else {
                            intent = new Intent(SSOActivity.this, HomeActivity.class);

                            if (goToTab == null || goToTab.isEmpty()) {
                                goToTab = AppUtils.getDefaultTab(SSOActivity.this);
                            }

                            intent.putExtra("GO_TO_TAB", goToTab);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            SSOActivity.this.startActivity(intent);
                        }
                    }

                    SSOActivity.this.finish();
                } else if (result.equalsIgnoreCase("false")) {
                    // A failed login clears any earlier login message and simply closes, returning
                    // to whatever screen opened this one.
                    session.setLoginMessage("");
                    SSOActivity.this.finish();
                }
                else if(result.equals("403"))
                {
                    // The isFinishing check avoids starting the login screen again if this
                    // activity is already closing. The failure message and tab are passed on so
                    // the login screen can show the error and resume the same destination.
                    if(!isFinishing())
                    {
                        Intent intent = new Intent(SSOActivity.this, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("IS_CART_READY", "false");
                        intent.putExtra("GO_TO_TAB", goToTab);
                        intent.putExtra("ERROR_MESSAGE",errorMessage);
                        startActivity(intent);
                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
