/*
 * Lets the user choose a sign-in method and forwards to the login screen, carrying the caller's
 * extras along so the post-login destination survives the hop. Every button except single sign-on
 * builds its intent through loginIntent, which strips all mode extras before the button adds its
 * own. The signUp flag, read once from the intent, changes the title, the email-code label and
 * whether a name field is requested. Suggest mode runs last and overrides the earlier visibility
 * choices.
 */
package com.galridex.reader.onboarding.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.SSOActivity;
import com.witbox.courses.R;

import app.assessment.UserSession2;
import signin.SocialSignIn;

/**
 * The sign-in chooser: email and password, phone number with a code, a code sent to the email
 * (sign-up when IS_SIGN_UP), single sign-on when the organisation has one, Google and Facebook.
 * Each opens EmailPhoneLoginActivity in its mode (or SSOActivity), passing on the extras this
 * screen got (GO_TO_TAB, IS_CART_READY, COURSE_WEB_URL...) for where to go after signing in.
 * With is_suggest_login only the suggested way (suggest_type) is offered; ERROR_MESSAGE is shown.
 */
public class LoginActivity extends AppCompatActivity {

    /** The extras that choose a mode of EmailPhoneLoginActivity; each button sets its own. */
    private static final String[] MODE_EXTRAS = {"IS_EMAIL_LOGIN", "IS_LOGIN_PHONE",
            "is_login_with_email_otp", "SHOW_NAME_FIELD", "is_from_login_page", "is_suggest_login",
            "suggest_type", "ERROR_MESSAGE"};

    /**
     * Set in onCreate and read again later by the email-code click handler.
     */
    private boolean signUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ApplicationLevel app = ApplicationLevel.getInstance();
        Intent intent = getIntent();
        signUp = intent.getBooleanExtra("IS_SIGN_UP", false);

        TextView title = findViewById(R.id.login_title);
        title.setText(signUp ? app.getLocalizedString(R.string.sign_up, "sign_up")
                : app.getLocalizedString(R.string.sign_in, "sign_in"));

        Button emailButton = findViewById(R.id.email_login_button);
        Button phoneButton = findViewById(R.id.phone_login_button);
        Button emailOtpButton = findViewById(R.id.email_otp_button);
        Button ssoButton = findViewById(R.id.sso_button);
        Button googleButton = findViewById(R.id.google_button);
        Button facebookButton = findViewById(R.id.facebook_button);

        emailOtpButton.setText(signUp ? app.getLocalizedString(R.string.sign_up_with_email, "sign_up_with_email")
                : app.getLocalizedString(R.string.continue_with_email_otp, "continue_with_email_otp"));
        final String ssoUrl = UserSession2.getInstance(this).getOrgString("ssoUrl");
        // An empty organisation setting means there is no single sign-on, so the button is hidden.
        ssoButton.setVisibility(ssoUrl.isEmpty() ? View.GONE : View.VISIBLE);

        emailButton.setOnClickListener(v -> startActivity(loginIntent().putExtra("IS_EMAIL_LOGIN", true)));
        phoneButton.setOnClickListener(v -> startActivity(loginIntent().putExtra("IS_LOGIN_PHONE", true)));
        // SHOW_NAME_FIELD follows signUp, so only sign-up asks for a name.
        emailOtpButton.setOnClickListener(v -> startActivity(loginIntent()
                .putExtra("is_login_with_email_otp", true)
                .putExtra("SHOW_NAME_FIELD", signUp)
                .putExtra("is_from_login_page", true)));
        ssoButton.setOnClickListener(v -> {
            Intent sso = new Intent(this, SSOActivity.class);
            // All incoming extras are copied here without stripping, mode extras included, since
            // this path does not go through loginIntent.
            sso.putExtras(getIntent());
            sso.putExtra("URL", ssoUrl);
            // IS_CART_READY is added as the string "false" only when it is absent, so a value the
            // caller passed is kept.
            if (!sso.hasExtra("IS_CART_READY")) {
                sso.putExtra("IS_CART_READY", "false");
            }
            startActivity(sso);
        });
        googleButton.setOnClickListener(v -> socialSignIn(SocialSignIn.GOOGLE, "Google"));
        facebookButton.setOnClickListener(v -> socialSignIn(SocialSignIn.FACEBOOK, "Facebook"));

        // In suggest mode only the button whose method matches suggest_type stays visible. For
        // example, "google" leaves just the Google button, and a null or unknown type hides every
        // button.
        if (intent.getBooleanExtra("is_suggest_login", false)) {
            String type = intent.getStringExtra("suggest_type");
            emailButton.setVisibility(View.GONE);
            phoneButton.setVisibility(View.GONE);
            ssoButton.setVisibility(View.GONE);
            emailOtpButton.setVisibility("emailOtp".equals(type) ? View.VISIBLE : View.GONE);
            googleButton.setVisibility("google".equals(type) ? View.VISIBLE : View.GONE);
            facebookButton.setVisibility("facebook".equals(type) ? View.VISIBLE : View.GONE);
        }
        String errorMessage = intent.getStringExtra("ERROR_MESSAGE");
        if (errorMessage != null && !errorMessage.isEmpty()) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /** EmailPhoneLoginActivity with this screen's extras, less those that choose a mode. */
    private Intent loginIntent() {
        Intent login = new Intent(this, EmailPhoneLoginActivity.class);
        login.putExtras(getIntent());
        // Removing these first keeps a mode from the incoming intent, such as is_suggest_login,
        // from reaching the next screen alongside the mode the button sets. For example, an intent
        // carrying is_suggest_login and GO_TO_TAB yields one with only GO_TO_TAB before the button
        // adds its flag.
        for (String extra : MODE_EXTRAS) {
            login.removeExtra(extra);
        }
        return login;
    }

    private void socialSignIn(String provider, String providerName) {
        String token = SocialSignIn.signIn(this, provider);
        // Only a null token is handled here: the user sees a toast naming the provider.
        if (token == null) {
            Toast.makeText(this, ApplicationLevel.getInstance().getFormattedLocalizedString(
                    R.string.social_not_signed_in, "social_not_signed_in", providerName), Toast.LENGTH_LONG).show();
        }
    }
}
