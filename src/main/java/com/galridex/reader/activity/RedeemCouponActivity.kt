/*
 * Lets the user redeem an access code, using a generic one-screen layout whose title, body text,
 * input field and action button are filled in by onCreate. A tap on the button runs redeem, which
 * checks the trimmed code and then queues the request through Retrofit. Both callbacks first put
 * the progress bar and button back. On success the course refresh flag is raised, the backend
 * message is toasted and the screen closes. On an HTTP error or a transport failure the screen
 * stays open and the body text shows the reason.
 */
package com.galridex.reader.activity

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import activespeaker.CourseProgressState
import app.reader.api.ApiClient
import app.reader.api.ReaderApi
import com.galridex.reader.home.activities.BaseActivity
import com.google.android.material.button.MaterialButton
import com.witbox.courses.R
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Redeems an access code (POST creditcodes/redeem): the backend adds what the code gives to the
 * user's library, which then reloads. The backend's message is shown either way.
 */
class RedeemCouponActivity : BaseActivity() {

    /**
     * The lateinit views are all assigned in onCreate, before the button that leads to redeem can
     * be tapped, so the callbacks always find them set.
     */
    private lateinit var codeField: AppCompatEditText
    private lateinit var message: AppCompatTextView
    private lateinit var progressBar: ProgressBar
    private lateinit var redeemButton: MaterialButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_page)
        initBaseViews()
        requireViewById<AppCompatImageButton>(R.id.ib_back).setOnClickListener { finish() }
        requireViewById<AppCompatTextView>(R.id.txt_title).text = strings.get(R.string.redeem_code, "redeem_code")
        message = requireViewById(R.id.txt_body)
        message.text = strings.get(R.string.redeem_code_msg, "redeem_code_msg")
        codeField = requireViewById(R.id.edit_input)
        // The input field and the action button are made visible explicitly, because this screen
        // needs both.
        codeField.visibility = View.VISIBLE
        codeField.hint = strings.get(R.string.access_code, "access_code")
        progressBar = requireViewById(R.id.progress_bar)
        redeemButton = requireViewById(R.id.btn_action)
        redeemButton.visibility = View.VISIBLE
        redeemButton.text = strings.get(R.string.redeem, "redeem")
        redeemButton.setOnClickListener { redeem() }
    }

    private fun redeem() {
        // The text is trimmed, so a code of only spaces counts as empty: it shows the field error
        // and sends nothing.
        val code = codeField.text.toString().trim()
        if (code.isEmpty()) {
            codeField.error = strings.get(R.string.enter_access_code, "enter_access_code")
            return
        }
        // The button stays disabled while the request is in flight, so a second tap cannot send
        // the same code twice; onResponse and onFailure both enable it again.
        progressBar.visibility = View.VISIBLE
        redeemButton.isEnabled = false
        // enqueue returns at once. Retrofit on Android delivers the callbacks on the main thread,
        // which is why they touch the views directly.
        ApiClient.primary().create(ReaderApi::class.java).redeemCreditCode(code).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                progressBar.visibility = View.GONE
                redeemButton.isEnabled = true
                if (response.isSuccessful) {
                    // The flag is raised only on a 2xx response, before the screen closes.
                    CourseProgressState.refreshCourses = true
                    // A null body becomes an empty object, and optString returns an empty string
                    // when there is no "message" key, so the toast can be blank.
                    val text = JSONObject(response.body() ?: "{}").optString("message")
                    Toast.makeText(this@RedeemCouponActivity, text, Toast.LENGTH_LONG).show()
                    finish()
                } else {
                    // A missing error body is treated as an empty object. For example, the body
                    // {"message":"Code expired"} shows that message, while an HTML error page
                    // makes JSONObject throw and shows the generic text.
                    val body = response.errorBody()?.string() ?: "{}"
                    val fallback = strings.get(R.string.somethingwentwrong, "somethingwentwrong")
                    message.text = try {
                        JSONObject(body).optString("message", fallback)
                    } catch (e: JSONException) {
                        fallback
                    }
                }
            }

            // Called when no HTTP response came back at all, such as a network error; the backend
            // sent no message here, so only the generic text is shown.
            override fun onFailure(call: Call<String>, t: Throwable) {
                progressBar.visibility = View.GONE
                redeemButton.isEnabled = true
                message.text = strings.get(R.string.somethingwentwrong, "somethingwentwrong")
            }
        })
    }
}
