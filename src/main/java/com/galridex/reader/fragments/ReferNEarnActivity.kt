/*
 * Fills the shared page layout with the user's referral code, or with a no-code message when the
 * stored code is empty. When a code exists, it builds one share text from the code and the
 * organisation's host, and the action button sends that text through the system chooser.
 */
package com.galridex.reader.fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import com.galridex.reader.home.activities.BaseActivity
import com.google.android.material.button.MaterialButton
import com.witbox.courses.R

/**
 * Refer and earn: the user's referral code ("referCode" of the user) and a button to share it
 * with the organisation's website.
 */
class ReferNEarnActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_page)
        initBaseViews()
        requireViewById<AppCompatImageButton>(R.id.ib_back).setOnClickListener { finish() }
        requireViewById<AppCompatTextView>(R.id.txt_title).text = strings.get(R.string.refer_and_earn, "refer_and_earn")

        val code = mSessionUtility.getUserField("referCode")
        val body = requireViewById<AppCompatTextView>(R.id.txt_body)
        // The early return leaves the action button as the layout set it, so nothing can be shared
        // without a code.
        if (code.isEmpty()) {
            body.text = strings.get(R.string.no_refer_code, "no_refer_code")
            return
        }
        body.text = strings.getFormatted(R.string.refer_code_msg, "refer_code_msg", code)
        val shareText = strings.getFormatted(
            R.string.refer_share_text, "refer_share_text", code, "https://" + mSessionUtility.getHost()
        )
        val button = requireViewById<MaterialButton>(R.id.btn_action)
        button.visibility = View.VISIBLE
        button.text = strings.get(R.string.share, "share")
        button.setOnClickListener {
            val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, shareText)
            startActivity(Intent.createChooser(send, strings.get(R.string.share, "share")))
        }
    }
}
