/*
 * Shows the organisation's support email and phone on the shared page layout, with a button that
 * opens an email app addressed to that email. The email falls back to the app's own support
 * address when the organisation's setting is empty.
 */
package com.galridex.reader.home.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import app.assessment.SupportInfo
import com.google.android.material.button.MaterialButton
import com.witbox.courses.R

/**
 * How to reach the organisation: its support email ("supportEmail", else the app's) and phone
 * ("supportPhone"), with a button that writes an email.
 */
class ContactUsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_page)
        initBaseViews()
        requireViewById<AppCompatImageButton>(R.id.ib_back).setOnClickListener { finish() }
        requireViewById<AppCompatTextView>(R.id.txt_title).text = strings.get(R.string.contact_us, "contact_us")

        val email = mSessionUtility.getOrgString("supportEmail").ifEmpty { SupportInfo.supportEmail }
        val phone = mSessionUtility.getOrgString("supportPhone")
        requireViewById<AppCompatTextView>(R.id.txt_body).text =
            if (phone.isEmpty()) email else "$email\n$phone"

        val button = requireViewById<MaterialButton>(R.id.btn_action)
        button.visibility = View.VISIBLE
        button.text = strings.get(R.string.email_us, "email_us")
        button.setOnClickListener {
            // ACTION_SENDTO with a mailto URI targets email apps only, addressed to the same email
            // shown above.
            startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email")))
        }
    }
}
