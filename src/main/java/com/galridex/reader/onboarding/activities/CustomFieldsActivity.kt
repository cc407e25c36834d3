/*
 * Builds one text field per custom field definition in the organisation settings, prefilled with
 * the stored profile values. Save checks the required fields in order and sends every trimmed
 * value to the profile endpoint as one JSON string. Only after the backend succeeds does it copy
 * the values into the local session and finish with RESULT_OK. The fields list pairs each
 * definition with its EditText and is the single source that both saving and the back check read.
 */
package com.galridex.reader.onboarding.activities

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.assessment.UserSession2
import app.databinding.ActivityCustomFieldsBinding
import app.reader.api.ApiClient
import app.reader.api.NetworkResult
import app.reader.api.ReaderApi
import com.galridex.applicationlevel.ApplicationLevel
import com.witbox.courses.R
import java.io.IOException
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import util.ClickFunction

/**
 * Profile completion: one field for each of the organisation's custom profile fields (its
 * "customFields" setting, a JSON array of {key, label, required}), filled from the user's
 * profile. Save stores them in the profile on the backend and on the device. Opened as part of
 * reaching the courses (IS_PART_OF_COURSES), it cannot be left while a required field is empty.
 */
class CustomFieldsActivity : AppCompatActivity() {

    private lateinit var binding: ActivityCustomFieldsBinding
    private val session: UserSession2
        get() = UserSession2.getInstance(this)
    /**
     * Kept in definition order, so the first missing required field found is also the first one on
     * screen.
     */
    private val fields = mutableListOf<Pair<JSONObject, EditText>>()
    private var partOfCourses = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCustomFieldsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        partOfCourses = intent.getBooleanExtra("IS_PART_OF_COURSES", false)

        val settings = session.getOrgString("customFields")
        // An empty setting yields no fields. A malformed setting throws from the JSONArray
        // constructor.
        val definitions = if (settings.isEmpty()) JSONArray() else JSONArray(settings)
        for (i in 0 until definitions.length()) {
            val definition = definitions.getJSONObject(i)
            val field = EditText(this)
            // The hint is the label when one is present, otherwise the key. A definition with no
            // key throws here.
            field.hint = definition.optString("label", definition.getString("key"))
            field.setText(session.getUserField(definition.getString("key")))
            binding.fieldsContainer.addView(field)
            fields.add(definition to field)
        }
        binding.saveButton.setOnClickListener { save() }
    }

    /**
     * optBoolean treats a missing required flag as false. Whitespace-only text counts as empty: "
     * " trims to "".
     */
    private fun missingRequired(): EditText? = fields.firstOrNull { (definition, field) ->
        definition.optBoolean("required") && field.text.toString().trim().isEmpty()
    }?.second

    private fun save() {
        val missing = missingRequired()
        if (missing != null) {
            // The hint (the label) doubles as the error text, and focus moves to that field so the
            // user sees what blocks saving.
            missing.error = missing.hint
            missing.requestFocus()
            return
        }
        val userData = JSONObject()
        for ((definition, field) in fields) {
            // Optional fields left blank are still sent, as empty strings.
            userData.put(definition.getString("key"), field.text.toString().trim())
        }
        binding.progressBar.visibility = View.VISIBLE
        lifecycleScope.launch {
            val result = try {
                ApiClient.primary().create(ReaderApi::class.java)
                    .updateUserProfile(session.userId, userData.toString())
            } catch (e: IOException) {
                // Only an IOException becomes null, which is the no-connection case. Other
                // exceptions are not caught here.
                null
            }
            binding.progressBar.visibility = View.GONE
            when (result) {
                is NetworkResult.Success -> {
                    // The local copy changes only after the backend has accepted the whole
                    // profile.
                    for (key in userData.keys()) {
                        session.updateUserField(key, userData.getString(key))
                    }
                    ClickFunction.showToast(
                        ApplicationLevel.getInstance().getLocalizedString(R.string.profile_updated, "profile_updated")
                    )
                    setResult(RESULT_OK)
                    finish()
                }
                is NetworkResult.ApiError -> ClickFunction.showError(this@CustomFieldsActivity, result.body?.message)
                null -> ClickFunction.showError(
                    this@CustomFieldsActivity,
                    ApplicationLevel.getInstance().getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2")
                )
            }
        }
    }

    override fun onBackPressed() {
        // Back is swallowed silently. The check reads the text currently typed, not what was
        // saved, so filling in a required field without saving is enough to leave.
        if (partOfCourses && missingRequired() != null) return
        super.onBackPressed()
    }
}
