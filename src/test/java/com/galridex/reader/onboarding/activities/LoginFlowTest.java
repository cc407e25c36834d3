/*
 * Each test walks one sign-in job through real activities built with Robolectric, against a fresh
 * BackendServer. The helpers chain the screens: next clicks a view and opens the activity that
 * click started, and landOnHome runs the last step and waits for HomeActivity. waitFor and idle
 * advance the main looper while background calls finish. Codes come from the server's outbox
 * through codeSentTo, and results are checked both in the app's UserSession2 and in the server's
 * store.
 */
package com.galridex.reader.onboarding.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.compose.ui.node.RootForTest;
import androidx.compose.ui.platform.ComposeView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.CourseWelcomeScreenActivity;
import com.galridex.reader.activity.SSOActivity;
import com.galridex.reader.home.activities.HomeActivity;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.witbox.courses.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.assessment.UserSession2;
import backend.BackendServer;
import network.HttpClient;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The sign-in jobs, each run through its screens against the backend replacement started here,
 * the app pointed at it by the custom-domain setting. The codes the server sends are read from
 * its outbox, as a user reads their SMS or mail.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    private BackendServer server;
    private ApplicationLevel app;
    private UserSession2 session;

    /**
     * Runs before every test, so each test has its own server and the app points at it before any
     * screen opens.
     */
    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        app = ApplicationLevel.getInstance();
        session = UserSession2.get(app);
        session.putString("custom_domain", server.domain());
        // The organisation this install belongs to: the app prefixes sign-in emails with it.
        app.setOrganisationId(server.store().organisationId());
        // Done by the system's WebView provider on a device.
        CookieSyncManager.createInstance(app);
    }

    /**
     * Stops the server after every test, passed or failed.
     */
    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The full path from the welcome screen: the chooser, the email screen and the password, then
     * home.
     */
    @Test
    public void emailAndPasswordFromTheAppStartLandOnHome() {
        LoginActivity login = openLoginScreen();
        EmailPhoneLoginActivity screen = next(login, R.id.email_login_button, EmailPhoneLoginActivity.class);
        type(screen, R.id.email_field, "asha@example.com");
        type(screen, R.id.password_field, "asha-pass-1");

        Intent home = landOnHome(screen, () -> click(screen, R.id.next_button));

        assertTrue(home.getBooleanExtra("IS_FROM_LOGIN_REGISTER", false));
        // With no tab asked for, the home intent still names STORE.
        assertEquals("STORE", home.getStringExtra("GO_TO_TAB"));
        assertEquals("asha@example.com", signedInEmail());
        assertEquals("asha@example.com", session.getUserField("email"));
        // This value comes from the organisation settings, so it shows that sign-in stored them.
        assertEquals("Welcome back to Acme Learn", session.getOrgString("msgAfterLogin"));
    }

    @Test
    public void phoneOtpFromTheAppStartLandsOnHome() {
        LoginActivity login = openLoginScreen();
        EmailPhoneLoginActivity screen = next(login, R.id.phone_login_button, EmailPhoneLoginActivity.class);
        // The country code set in enterPhone turns this number into +919812345670 on the server.
        askForPhoneCode(screen, "9812345670");
        // Asking once sends exactly one SMS.
        assertEquals(1, messagesTo("+919812345670"));

        // Typing the code is the last step; no button is pressed.
        Intent home = landOnHome(screen, () -> type(screen, R.id.otp_view, codeSentTo("+919812345670")));

        assertTrue(home.getBooleanExtra("IS_FROM_LOGIN_REGISTER", false));
        assertEquals("ravi@example.com", signedInEmail());
        assertEquals("ravi@example.com", session.getUserField("email"));
    }

    @Test
    public void resendSendsANewPhoneCode() {
        // Opens straight on the phone screen with IS_LOGIN_PHONE, skipping the chooser.
        EmailPhoneLoginActivity screen = open(new Intent().putExtra("IS_LOGIN_PHONE", true));
        askForPhoneCode(screen, "9812345670");
        int sent = messagesTo("+919812345670");
        TextView resend = screen.findViewById(R.id.resend_text);
        // After 31 s of looper time the link shows the resend_code text, which is checked before
        // clicking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(screen.getString(R.string.resend_code), resend.getText().toString());

        resend.performClick();
        // Waits until the outbox grows past the count taken before the click.
        waitFor(() -> messagesTo("+919812345670") > sent);

        // The code used is the newest one, so landing on home shows the resent code is accepted.
        landOnHome(screen, () -> type(screen, R.id.otp_view, codeSentTo("+919812345670")));
        // One message more than before: resend sent exactly one new code.
        assertEquals(sent + 1, messagesTo("+919812345670"));
    }

    @Test
    public void smsCodeIsFilledInThroughTheSmsRetriever() {
        EmailPhoneLoginActivity screen = open(new Intent().putExtra("IS_LOGIN_PHONE", true));
        askForPhoneCode(screen, "9812345670");

        // A successful SMS_RETRIEVED broadcast carrying a consent intent, in the form Play
        // services sends when a message arrives.
        screen.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, new Intent("sms.consent")));
        idle();
        // The screen answers by starting the consent intent for a result; Robolectric records it
        // in both lists, hence both checks.
        ShadowActivity.IntentForResult consent = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("sms.consent", consent.intent.getAction());
        assertEquals("sms.consent", shadowOf(screen).getNextStartedActivity().getAction());

        // The consent result carries the whole message text, so the app itself has to pull the
        // code out of it.
        landOnHome(screen, () -> shadowOf(screen).receiveResult(consent.intent, Activity.RESULT_OK,
                new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, server.store().lastMessageTo("+919812345670"))));

        assertEquals("ravi@example.com", session.getUserField("email"));
    }

    @Test
    public void aPhoneWithSeveralAccountsAsksWhichEmail() {
        EmailPhoneLoginActivity screen = open(new Intent().putExtra("IS_LOGIN_PHONE", true));
        enterPhone(screen, "9876500011");
        click(screen, R.id.next_button);
        ComposeView chooser = screen.findViewById(R.id.compose_view);
        // Waits until the chooser is visible, has composed its content and lists one of the
        // phone's accounts.
        waitFor(() -> chooser.getVisibility() == View.VISIBLE && chooser.getChildCount() > 0
                && ComposeTaps.texts((RootForTest) chooser.getChildAt(0)).contains("kiran@example.com"));
        RootForTest root = (RootForTest) chooser.getChildAt(0);
        assertTrue(ComposeTaps.texts(root).contains("meera@example.com"));

        // Selecting an account and confirming are separate taps; idle lets the selection take
        // effect before the confirm button is looked up.
        ComposeTaps.tap(root, "kiran@example.com");
        idle();
        ComposeTaps.tap(root, screen.getString(R.string.use_this_email));
        // After choosing an email, the code still goes to the phone number, which is where
        // codeSentTo reads it.
        waitFor(() -> otpShown(screen) && server.store().lastMessageTo("+919876500011") != null);

        landOnHome(screen, () -> type(screen, R.id.otp_view, codeSentTo("+919876500011")));
        assertEquals("kiran@example.com", session.getUserField("email"));
    }

    @Test
    public void aWrongPhoneCodeShowsTheError() {
        EmailPhoneLoginActivity screen = open(new Intent().putExtra("IS_LOGIN_PHONE", true));
        askForPhoneCode(screen, "9812345670");
        // Picks a four-digit code that differs from the one sent: "0000", unless that was the real
        // code, then "1111".
        String wrong = codeSentTo("+919812345670").equals("0000") ? "1111" : "0000";

        type(screen, R.id.otp_view, wrong);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        assertEquals("Invalid OTP", dialogMessage());
        assertNull(shadowOf(screen).peekNextStartedActivity());
        // The auth token key stays empty, so no session was stored.
        assertTrue(session.getString("session_auth_tocken").isEmpty());
    }

    @Test
    public void anEmptyEmailShowsItsError() {
        EmailPhoneLoginActivity screen = open(new Intent().putExtra("IS_EMAIL_LOGIN", true));
        type(screen, R.id.password_field, "asha-pass-1");

        // The empty email is caught before any screen starts.
        click(screen, R.id.next_button);
        idle();

        TextInputLayout emailLayout = screen.findViewById(R.id.email_layout);
        // getError returns a CharSequence, hence String.valueOf before comparing.
        assertEquals(screen.getString(R.string.please_enter_your_email), String.valueOf(emailLayout.getError()));
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }

    @Test
    public void aPasswordForACodeOnlyAccountOffersTheCodeSignIn() {
        // This account signs in only by code, so the password attempt leads back to LoginActivity
        // instead of home.
        EmailPhoneLoginActivity screen = open(new Intent().putExtra("IS_EMAIL_LOGIN", true));
        type(screen, R.id.email_field, "neha@example.com");
        type(screen, R.id.password_field, "any-pass");
        click(screen, R.id.next_button);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        Intent suggested = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), suggested.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, suggested).setup().get();
        // On that suggested screen the password option is hidden, leaving the code routes.
        assertEquals(View.GONE, login.findViewById(R.id.email_login_button).getVisibility());
        EmailPhoneLoginActivity code = next(login, R.id.email_otp_button, EmailPhoneLoginActivity.class);
        type(code, R.id.email_field, "neha@example.com");
        click(code, R.id.next_button);
        waitFor(() -> otpShown(code));
        // Completing the code route proves the suggestion leads to a working sign-in.
        landOnHome(code, () -> type(code, R.id.otp_view, codeSentTo("neha@example.com")));
    }

    @Test
    public void emailOtpSignUpCreatesTheAccountAndLandsOnHome() {
        // IS_SIGN_UP makes the chooser start the sign-up variant, where the email screen asks for
        // a name.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("IS_SIGN_UP", true)).setup().get();
        EmailPhoneLoginActivity screen = next(login, R.id.email_otp_button, EmailPhoneLoginActivity.class);
        type(screen, R.id.name_field, "Tara");
        type(screen, R.id.email_field, "tara@example.com");
        click(screen, R.id.next_button);
        waitFor(() -> otpShown(screen));

        landOnHome(screen, () -> type(screen, R.id.otp_view, codeSentTo("tara@example.com")));

        // The name typed on the first screen reaches the new account on the server.
        assertEquals("Tara", server.store().userByEmail("tara@example.com").get("fname").getAsString());
        assertEquals("tara@example.com", session.getUserField("email"));
    }

    @Test
    public void emailOtpSignInLandsOnHome() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EmailPhoneLoginActivity screen = next(login, R.id.email_otp_button, EmailPhoneLoginActivity.class);
        // Without IS_SIGN_UP the name field is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.name_layout).getVisibility());
        type(screen, R.id.email_field, "neha@example.com");
        click(screen, R.id.next_button);
        waitFor(() -> otpShown(screen));

        landOnHome(screen, () -> type(screen, R.id.otp_view, codeSentTo("neha@example.com")));

        assertEquals("neha@example.com", signedInEmail());
    }

    @Test
    public void verifyEmailMarksTheEmailVerified() throws Exception {
        // Verification needs a session first; signInDirectly makes one over HTTP, without screens.
        signInDirectly("asha@example.com", "asha-pass-1");
        EmailPhoneLoginActivity screen = open(new Intent().putExtra("IS_VERIFY_EMAIL", true));
        // The email field is prefilled with the signed-in user's email.
        assertEquals("asha@example.com", ((EditText) screen.findViewById(R.id.email_field)).getText().toString());

        click(screen, R.id.next_button);
        waitFor(() -> otpShown(screen));
        type(screen, R.id.otp_view, codeSentTo("asha@example.com"));
        // Verification ends by finishing the screen, not by opening home.
        waitFor(screen::isFinishing);

        assertTrue(session.getUserBoolean("emailVerified"));
        // Checked on both sides: the session's user data and the server's stored user.
        assertTrue(server.store().userByEmail("asha@example.com").get("emailVerified").getAsBoolean());
    }

    @Test
    public void verifyPhoneChecksTheCodeAndMarksThePhoneVerified() throws Exception {
        signInDirectly("asha@example.com", "asha-pass-1");
        EmailPhoneLoginActivity screen = open(new Intent().putExtra("IS_VERIFY_PHONE", true));
        askForPhoneCode(screen, "9000000001");
        assertEquals(1, messagesTo("+919000000001"));

        type(screen, R.id.otp_view, codeSentTo("+919000000001"));
        waitFor(screen::isFinishing);

        JsonObject user = server.store().userByEmail("asha@example.com");
        // The verified number is stored on the server as the user's phone, country code included.
        assertEquals("+919000000001", user.get("phone").getAsString());
        assertTrue(user.get("phoneVerified").getAsBoolean());
        assertTrue(session.getUserBoolean("phoneVerified"));
    }

    @Test
    public void resetPasswordSendsTheInstructions() {
        EmailPhoneLoginActivity screen = open(new Intent().putExtra("IS_EMAIL_LOGIN", true));
        type(screen, R.id.email_field, "asha@example.com");

        // On the email screen, resend_text starts a password reset, which is confirmed through the
        // dialog's positive button, android.R.id.button1.
        click(screen, R.id.resend_text);
        idle();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // The next dialog reports that the instructions went to that email.
        waitFor(() -> dialogMessage() != null && dialogMessage().contains("asha@example.com"));

        // The server did send the reset message to that address.
        assertTrue(server.store().lastMessageTo("asha@example.com").contains("new password"));
    }

    @Test
    public void afterSignInTheTabAskedForIsOpened() {
        // A GO_TO_TAB given to the email screen is handed on to home unchanged.
        EmailPhoneLoginActivity screen = open(new Intent().putExtra("IS_EMAIL_LOGIN", true).putExtra("GO_TO_TAB", "LIBRARY"));
        type(screen, R.id.email_field, "asha@example.com");
        type(screen, R.id.password_field, "asha-pass-1");

        Intent home = landOnHome(screen, () -> click(screen, R.id.next_button));

        assertEquals("LIBRARY", home.getStringExtra("GO_TO_TAB"));
        assertTrue(home.getBooleanExtra("IS_FROM_LOGIN_REGISTER", false));
    }

    @Test
    public void ssoSignInInTheWebViewThenSignsInWithTheToken() throws Exception {
        // an organisation with an SSO address, its settings kept on this install
        JsonObject settings = server.store().organisation().getAsJsonObject("settings");
        // Saved before the chooser opens, which is where the SSO button is clicked.
        settings.addProperty("ssoUrl", "https://" + server.domain() + "/sso/login");
        session.saveOrgSettings(settings.toString());
        SSOActivity sso = next(openLoginScreen(), R.id.sso_button, SSOActivity.class);
        WebView webView = sso.findViewById(R.id.webview);
        // The web view's first URL carries returnurl, the address the provider redirects to when
        // sign-in ends.
        String returnUrl = Uri.parse(shadowOf(webView).getLastLoadedUrl()).getQueryParameter("returnurl");

        // The provider's page signs the user in there: its answer sets its session cookie and
        // redirects to returnurl, which the web view hands to the app.
        String redirect = submitSsoForm("asha@example.com", "asha-pass-1", returnUrl);
        // Handing the redirect to the WebViewClient stands in for the page load; the app signs in
        // from it.
        landOnHome(sso, () -> shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect));

        // The cookie from the form post is still in CookieManager after sign-in.
        assertTrue(CookieManager.getInstance().getCookie("https://accounts.example/clientregistration").startsWith("sso_session="));
        assertEquals("asha@example.com", signedInEmail());
        assertEquals("asha@example.com", session.getUserField("email"));
    }

    @Test
    public void ssoLogoutLoadsTheLogoutPageThenGoesHome() {
        String logoutUrl = "https://" + server.domain() + "/sso/logout";
        SSOActivity sso = Robolectric.buildActivity(SSOActivity.class,
                new Intent(app, SSOActivity.class).putExtra("LOGOUT_URL", logoutUrl)).setup().get();
        WebView webView = sso.findViewById(R.id.webview);
        // The logout address from the extra is the first page loaded.
        assertEquals(logoutUrl, shadowOf(webView).getLastLoadedUrl());

        // Finishing that page is the signal to go home, and the activity also finishes.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, logoutUrl);

        assertEquals(HomeActivity.class.getName(), shadowOf(sso).getNextStartedActivity().getComponent().getClassName());
        assertTrue(sso.isFinishing());
    }

    // ── helpers ──────────────────────────────────────────────────────────────

    /** The app's start: the welcome screen's "Get started" opens the sign-in chooser. */
    private LoginActivity openLoginScreen() {
        CourseWelcomeScreenActivity welcome = Robolectric.buildActivity(CourseWelcomeScreenActivity.class).setup().get();
        return next(welcome, R.id.get_started, LoginActivity.class);
    }

    /**
     * Starts the email or phone screen directly, its mode set by the given extras.
     */
    private EmailPhoneLoginActivity open(Intent extras) {
        return Robolectric.buildActivity(EmailPhoneLoginActivity.class,
                new Intent(app, EmailPhoneLoginActivity.class).putExtras(extras)).setup().get();
    }

    /** Clicks the view on [from] and opens the screen it started. */
    private <T extends Activity> T next(Activity from, int viewId, Class<T> screen) {
        click(from, viewId);
        // The started activity is read only after idling, since the click's work may be posted to
        // the main looper.
        idle();
        // getNextStartedActivity consumes the intent; if nothing started it is null, and the next
        // line throws.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // setup runs create, start, resume and visible, so the next screen is ready for clicks.
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** Runs the action and waits until [from] starts HomeActivity; returns its intent. */
    private Intent landOnHome(Activity from, Runnable action) {
        action.run();
        // Peeks first, so the intent stays to be taken and checked below.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent home = shadowOf(from).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Reaching home is not enough: the session must also be signed in.
        assertTrue(session.isLoggedIn());
        return home;
    }

    private String signedInEmail() {
        // Maps the app's current session id to a user on the server, so the stored token has to be
        // live there.
        return server.store().userForToken(app.getSessionId()).get("email").getAsString();
    }

    private void signInDirectly(String email, String password) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        JSONObject reply = new JSONObject(HttpClient.post("login", params).getBody());
        app.setSessionAuthToken(reply.getString("sessionId"));
        app.setUserId(reply.getString("userId"));
        // The profile is fetched after the token and user id are set, and saved as the user data
        // the verify tests start from.
        session.saveUserData(HttpClient.get("user/getById", Collections.emptyMap()).getBody());
    }

    private String submitSsoForm(String email, String password, String returnUrl) throws Exception {
        // Redirects are not followed, so the answer's Location can be returned instead of fetched.
        OkHttpClient client = new OkHttpClient.Builder().followRedirects(false).build();
        FormBody form = new FormBody.Builder().add("email", email).add("password", password)
                .add("returnurl", returnUrl).build();
        try (Response response = client.newCall(new Request.Builder()
                .url("https://" + server.domain() + "/sso/login").post(form).build()).execute()) {
            // as the web view does: the cookie the answer set is kept for the provider's address
            CookieManager.getInstance().setCookie(response.request().url().toString(), response.header("Set-Cookie"));
            // This Location is the returnurl redirect that the web view is handed.
            return response.header("Location");
        }
    }

    /**
     * Code 91 goes before the number, so 9812345670 becomes +919812345670 in the outbox.
     */
    private void enterPhone(Activity screen, String number) {
        ((CountryCodePicker) screen.findViewById(R.id.country_picker)).setCountryForPhoneCode(91);
        type(screen, R.id.edt_phone_number, number);
    }

    /** Enters the number, asks for the code and waits for the code field. */
    private void askForPhoneCode(Activity screen, String number) {
        enterPhone(screen, number);
        click(screen, R.id.next_button);
        waitFor(() -> otpShown(screen));
    }

    private boolean otpShown(Activity screen) {
        // A visible OTP field marks the code step in every mode of the screen.
        return screen.findViewById(R.id.otp_view).getVisibility() == View.VISIBLE;
    }

    private int messagesTo(String address) {
        // Exact address match, so "+919812345670" and "9812345670" are counted apart.
        return (int) server.store().outbox().stream().filter(m -> m.to().equals(address)).count();
    }

    /** The code in the last message the server sent to the address. */
    private String codeSentTo(String address) {
        String message = server.store().lastMessageTo(address);
        assertNotNull("no message to " + address, message);
        // Takes the first run of four or more digits: in "Code 4821, valid 10 min" it takes 4821
        // and skips 10.
        Matcher code = Pattern.compile("\\d{4,}").matcher(message);
        assertTrue(code.find());
        return code.group();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Setting the text fires the field's watchers; the OTP tests rely on this, since typing the
     * code is the step that signs in.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String dialogMessage() {
        // Null when there is no dialog, or when it has no standard message view, as with a custom
        // layout.
        if (ShadowDialog.getLatestDialog() == null) return null;
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static void idle() {
        // Five 16 ms steps, 80 ms of looper time in all, so work that posts more work gets a few
        // turns.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Runs the main thread (and its clock) until the condition holds, for at most 20 s. */
    private static void waitFor(BooleanSupplier condition) {
        // A wall-clock limit; the looper's clock advances 50 ms per round independently.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The real sleep gives background threads time to finish between rounds.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // waitFor declares no checked exceptions, so an interruption fails the test
                // instead.
                throw new AssertionError(e);
            }
        }
    }
}
