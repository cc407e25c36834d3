/*
 * Drives one page through two states read from the stored user: an affiliate sees their code, and
 * anyone else is offered a join button. Joining first passes the login prompt and then posts the
 * request. On success the user profile is fetched again and saved, and showState re-reads the
 * session, so the screen switches only once the refreshed profile says the user is an affiliate.
 * Every failure restores the button and shows a generic error.
 */
package com.galridex.reader.home.activities

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import app.reader.api.ApiClient
import app.reader.api.ReaderApi
import com.google.android.material.button.MaterialButton
import com.witbox.courses.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import tabs.HomeTab
import utility.LoginPromptHelper

/**
 * The organisation's affiliate programme: a signed-in user who is not an affiliate yet can join it
 * (POST users/becomeAffiliate); an affiliate sees their affiliate code.
 */
class AffiliateActivity : BaseActivity() {

    private lateinit var body: AppCompatTextView
    private lateinit var button: MaterialButton
    private lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_page)
        initBaseViews()
        requireViewById<AppCompatImageButton>(R.id.ib_back).setOnClickListener { finish() }
        requireViewById<AppCompatTextView>(R.id.txt_title).text = strings.get(R.string.become_affiliate, "become_affiliate")
        // These views must be assigned before showState runs, since it and both network callbacks
        // use the lateinit fields.
        body = requireViewById(R.id.txt_body)
        button = requireViewById(R.id.btn_action)
        progressBar = requireViewById(R.id.progress_bar)
        showState()
    }

    private fun showState() {
        // The state is read from the session every time, not cached, which is why saving the
        // refreshed profile is enough to change the screen.
        if (mSessionUtility.getUserBoolean("isAffiliate")) {
            body.text = strings.getFormatted(R.string.affiliate_code_msg, "affiliate_code_msg", mSessionUtility.getUserField("affiliateCode"))
            button.visibility = View.GONE
            return
        }
        body.text = strings.get(R.string.affiliate_join_msg, "affiliate_join_msg")
        button.visibility = View.VISIBLE
        button.text = strings.get(R.string.become_affiliate, "become_affiliate")
        button.setOnClickListener { join() }
    }

    /** The profile now holds isAffiliate and the affiliate code. */
    private fun refreshProfile() {
        ApiClient.primary().create(ReaderApi::class.java).getUserByIdCall().enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                progressBar.visibility = View.GONE
                button.isEnabled = true
                // A response without a body, such as an error status, leaves the saved user
                // unchanged, so showState below falls back to the join offer.
                response.body()?.let { mSessionUtility.saveUserData(it) }
                showState()
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                progressBar.visibility = View.GONE
                button.isEnabled = true
                body.text = strings.get(R.string.somethingwentwrong, "somethingwentwrong")
            }
        })
    }

    private fun join() {
        // When the helper shows its login prompt it returns true, and nothing is posted.
        if (LoginPromptHelper.showLoginPromptIfRequired(
                this, HomeTab.AFFILIATE.name, strings.get(R.string.login_affiliate_alert, "login_affiliate_alert"), "affiliate"
            )
        ) return
        progressBar.visibility = View.VISIBLE
        // Disabling the button keeps a second tap from sending another join request while this one
        // is pending.
        button.isEnabled = false
        ApiClient.primary().create(ReaderApi::class.java).becomeAffiliate().enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                if (response.isSuccessful) {
                    // The progress bar stays visible and the button disabled through the profile
                    // fetch; refreshProfile's callbacks restore them.
                    refreshProfile()
                } else {
                    progressBar.visibility = View.GONE
                    button.isEnabled = true
                    body.text = strings.get(R.string.somethingwentwrong, "somethingwentwrong")
                }
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                progressBar.visibility = View.GONE
                button.isEnabled = true
                body.text = strings.get(R.string.somethingwentwrong, "somethingwentwrong")
            }
        })
    }
}
