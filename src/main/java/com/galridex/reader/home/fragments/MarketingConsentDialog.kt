/*
 * Shows the consent question with texts from the app's localized strings, then sends the checkbox
 * answer on an IO thread once Continue is tapped. Only a 200 reply stores the answer in the user
 * record, logs the sign-up and closes the dialog. Any other reply re-enables the button and shows
 * an error, so the user can try again.
 */
package com.galridex.reader.home.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import app.assessment.AnalyticsHelper
import app.assessment.AppUtils
import app.assessment.UserSession2
import app.databinding.DialogMarketingConsentBinding
import com.galridex.applicationlevel.ApplicationLevel
import com.witbox.courses.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.HttpClient
import java.io.IOException

/**
 * Asked once after a social sign-up when the organisation requires it: whether the new user
 * agrees to marketing messages. The answer is saved on the backend (POST users/marketingConsent)
 * and in the user, then the sign-up is logged with its login type and referral code.
 */
class MarketingConsentDialog(
    loginType: String? = null,
    referralCode: String? = null,
) : DialogFragment() {

    init {
        // Kept in the arguments, which the fragment manager restores when it rebuilds the dialog.
        arguments = Bundle().apply {
            putString("LOGIN_TYPE", loginType)
            putString("REFERRAL_CODE", referralCode)
        }
    }

    /**
     * These read the arguments on each access, so they still hold their values after the dialog is
     * rebuilt. They are null when nothing was passed.
     */
    private val loginType: String? get() = arguments?.getString("LOGIN_TYPE")
    private val referralCode: String? get() = arguments?.getString("REFERRAL_CODE")

    private lateinit var binding: DialogMarketingConsentBinding
    private val appLevel = ApplicationLevel.getInstance()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The back key and taps outside cannot close the dialog, so the only way out is a saved
        // answer.
        isCancelable = false
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_marketing_consent, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.txtTitle.text = appLevel.getLocalizedString(R.string.marketing_consent_title, "marketing_consent_title")
        binding.txtMessage.text = appLevel.getLocalizedString(R.string.marketing_consent_message, "marketing_consent_message")
        binding.cbConsent.text = appLevel.getLocalizedString(R.string.marketing_consent_checkbox, "marketing_consent_checkbox")
        binding.btnContinue.text = appLevel.getLocalizedString(R.string.continue_text, "continue_text")
        binding.btnContinue.setOnClickListener { saveConsent(binding.cbConsent.isChecked) }
    }

    private fun saveConsent(consent: Boolean) {
        // Disabled to stop a second POST while one is running; only the failure path turns it back
        // on.
        binding.btnContinue.isEnabled = false
        lifecycleScope.launch {
            val status = withContext(Dispatchers.IO) {
                try {
                    // The consent is sent as the string "true" or "false". An IOException gives
                    // AppUtils.DEFAULT_RESPONSE_CODE instead of an error, so the status check
                    // decides the outcome.
                    HttpClient.post("users/marketingConsent", mapOf("consent" to consent.toString())).statusCode
                } catch (e: IOException) {
                    AppUtils.DEFAULT_RESPONSE_CODE
                }
            }
            // Only an exact 200 counts as success; a 201 or 204, for example, takes the error
            // path.
            if (status != 200) {
                binding.btnContinue.isEnabled = true
                AppUtils.showToast(appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"))
                return@launch
            }
            // The stored user record changes only after the backend has accepted the answer.
            UserSession2.getInstance(requireContext()).updateUserBooleanField("marketingConsent", consent)
            AnalyticsHelper.logSignUp(loginType, referralCode, false)
            // The coroutine can resume after the activity has saved its state, and a plain dismiss
            // would throw there.
            dismissAllowingStateLoss()
        }
    }
}
