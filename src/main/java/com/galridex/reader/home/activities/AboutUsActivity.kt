/*
 * Shows the organisation's stored about text on the shared page layout, rendered from HTML, or a
 * localized no-data message when the setting is empty.
 */
package com.galridex.reader.home.activities

import android.os.Bundle
import android.text.Html
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import com.witbox.courses.R

/**
 * About the organisation: its "aboutUs" setting (HTML).
 */
class AboutUsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_page)
        initBaseViews()
        requireViewById<AppCompatImageButton>(R.id.ib_back).setOnClickListener { finish() }
        requireViewById<AppCompatTextView>(R.id.txt_title).text = strings.get(R.string.about_us, "about_us")
        val about = mSessionUtility.getOrgString("aboutUs")
        // FROM_HTML_MODE_COMPACT turns the HTML into a styled Spanned, so tags in the setting
        // become formatting rather than visible text.
        requireViewById<AppCompatTextView>(R.id.txt_body).text =
            if (about.isEmpty()) strings.get(R.string.no_data_message, "no_data_message")
            else Html.fromHtml(about, Html.FROM_HTML_MODE_COMPACT)
    }
}
