/*
 * Hosts a WebViewFragment that loads the URL extra. It hands focus back to the page when the
 * fragment reports a finished file pick through FragmentInteractionListener. The title reads
 * "welcome" only when is_login is true and is empty otherwise.
 */
package com.galridex.reader.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import activespeaker.WebViewFragment
import com.galridex.reader.home.activities.BaseActivity
import com.witbox.courses.R
import listeners.FragmentInteractionListener

/**
 * The in-app browser: shows the page of the "URL" extra in a WebViewFragment (which can pick
 * files for the page). Opened with is_login after a sign-in, for the organisation's welcome page.
 */
class LoginLogoutWebViewActivity : BaseActivity(), FragmentInteractionListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_page)
        initBaseViews()
        requireViewById<AppCompatImageButton>(R.id.ib_back).setOnClickListener { finish() }
        requireViewById<AppCompatTextView>(R.id.txt_title).text =
            if (intent.getBooleanExtra("is_login", false)) strings.get(R.string.welcome, "welcome") else ""

        // Only on first creation: after a configuration change the fragment manager restores the
        // existing fragment, and adding another would stack a second page.
        if (savedInstanceState == null) {
            val fragment = WebViewFragment()
            fragment.arguments = Bundle().apply { putString("URL", intent.getStringExtra("URL")) }
            supportFragmentManager.beginTransaction().replace(R.id.web_container, fragment).commit()
        }
    }

    /** The page's file picker has returned: the page gets the focus back to go on with it. */
    override fun onFileChooserResult() {
        requireViewById<View>(R.id.web_container).requestFocus()
    }
}
