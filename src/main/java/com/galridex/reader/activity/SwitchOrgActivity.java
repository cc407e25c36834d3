/*
 * Lets the user pick the organisation to use. The domain field is prefilled from the session. On
 * continue, the trimmed domain is checked, saved in the session under galridex_domain, and the
 * login screen is opened with the sign-up flag from AppUtils. This screen then finishes, so Back
 * from login does not return to it.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.reader.onboarding.activities.LoginActivity;
import com.witbox.courses.R;

import app.assessment.AppUtils;
import app.assessment.UserSession2;

/**
 * The organisation chooser of the multi-organisation app: the user gives the organisation's
 * address, which the app then talks to, and goes on to sign in there.
 */
public class SwitchOrgActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_org);
        final UserSession2 session = UserSession2.getInstance(this);
        final EditText domainField = findViewById(R.id.org_domain_field);
        // Prefilled with the session's current domain, so pressing continue without edits keeps
        // it.
        domainField.setText(session.getGalridexDomain());
        findViewById(R.id.org_continue_button).setOnClickListener(v -> {
            // Trimmed, so surrounding spaces are never saved, and an input of only spaces is
            // refused as empty.
            String domain = domainField.getText().toString().trim();
            if (domain.isEmpty()) {
                domainField.setError(getString(R.string.enter_org_domain));
                return;
            }
            // The domain is written to the session before LoginActivity starts.
            session.putString("galridex_domain", domain);
            Intent loginIntent = new Intent(this, LoginActivity.class);
            loginIntent.putExtra("IS_SIGN_UP", AppUtils.isSignUpFlow(this));
            startActivity(loginIntent);
            // Finished so this chooser is not left on the back stack under the login screen.
            finish();
        });
    }
}
