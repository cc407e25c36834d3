/*
 * Drives a multi-step sign-in, sign-up and verification screen where the user enters an email, a
 * password or a phone number, receives a one-time code and submits it. init reads launch extras
 * into mode flags and picks the first layout. The Next button, the resend/forgot-password text and
 * the code boxes all lead into onSubmitClicked, which tests the flags in a fixed order and sends
 * one AuthEvent to the view model. renderViewState reacts to each result sub-state by switching
 * layouts, saving session data, moving to another screen or sending a follow-up event. userObj is
 * the shared JSON payload that gathers email, password, phone, code and signup data across these
 * steps. An SMS consent receiver, registered between onStart and onStop, can fill the code boxes
 * automatically.
 */
package com.galridex.reader.onboarding.activities

import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.ui.platform.ViewCompositionStrategy
import app.reader.api.ApiError
import auth.AccountsState
import auth.AuthEvent
import auth.AuthViewModel
import auth.AuthViewState
import auth.EmailOtpLoginState
import auth.EmailOtpRequestState
import auth.LoginModel
import auth.LoginState
import auth.PhoneOtpState
import auth.ResetPasswordState
import auth.SendOtpState
import auth.SignUpParamsState
import auth.SignUpState
import auth.UpdateUserState
import auth.UserProfileState
import auth.VerifyEmailState
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.segment.analytics.Analytics
import com.segment.analytics.Properties
import com.segment.analytics.Traits
import com.galridex.reader.activity.BillingDetailsActivity
import com.galridex.reader.home.activities.HomeActivity
import com.galridex.reader.home.livesessions.LiveSessionsLandingPageActivity
import com.galridex.reader.mvi.BaseMviActivity
import com.galridex.reader.utility.SmsBroadcastReceiver
import com.witbox.courses.R
import app.databinding.ActivityEmailPhoneLoginBinding
import java.io.File
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import model.UserModel
import org.json.JSONObject
import app.assessment.AnalyticsTracker
import app.reader.api.ApiClient
import app.assessment.AppUtils
import util.ClickFunction
import app.assessment.DownloadUtils
import util.GenUtil

/**
 * An MVI activity: user actions become AuthEvent values passed to getViewModel().onEvent, and
 * results come back through the renderViewState override. Most behaviour is chosen by the mode
 * fields below. init sets them from the launch extras, and only a few result handlers change them
 * later.
 */
class EmailPhoneLoginActivity : BaseMviActivity<AuthViewState, AuthEvent, AuthViewModel>() {

    private lateinit var binding: ActivityEmailPhoneLoginBinding
    /**
     * Log tag for the error and reset-password diagnostics written in renderViewState.
     */
    private val tag = "EmailPhoneNumberActivit"

    private val authViewModel by viewModels<AuthViewModel>()
    override fun getViewModel(): AuthViewModel = authViewModel

    /**
     * Mode flags read from the launch extras in init. loginWithPhone and loginWithEmailOtp choose
     * the login path in onSubmitClicked. showNameField controls whether the name box is shown and
     * validated, and whether submitSignUp is called with "signup" or "signin".
     */
    private var loginWithPhone = false
    private var loginWithEmailOtp = false
    private var showNameField = true
    private var fromLoginPage = false
    private var fromCustomFields = false
    private var prefillName: String? = null
    private var prefillEmail: String? = null
    private var emailLoginMode = false
    private var verifyPhoneMode = false
    private var verifyEmailMode = false
    private var expectedOtp: String? = null
    /**
     * Set from the "phoneOTPLoginUnverified" key of USER_OBJ, or set to true when a login result
     * reports phoneVerificationPending. While it is true, several branches send the phone and code
     * as a profile update (SignUpData) instead of a fresh sign-up.
     */
    private var phoneOtpUnverified = false
    /**
     * Set only when the accounts check reports that the phone has several accounts.
     * onSubmitClicked then treats Next as "email chosen" and sends SendOtp with the phone and the
     * typed email.
     */
    private var multipleAccounts = false
    private var socialLogin = false
    private var primaryFieldPhone = false
    /**
     * From IS_SIGN_UP. In phone-first flows it moves submissions from profile updates to
     * SignUpParams, and it makes submitPhoneLogin send the stored email and password along with
     * the code request.
     */
    private var signUpMode = false
    private var prefillMobile: String? = null
    private var singleClickCheckout = false
    /**
     * Working payload shared across steps. It starts from the USER_OBJ extra (or empty) and gains
     * email, password, phone, otp, signupParams and ipInfo as the flow goes on. Several events
     * send userObj.toString(), so keys written earlier travel with later requests. getString
     * throws JSONException on a missing key, so every path that reads "email", "fname", "phone" or
     * "password" depends on the extra or an earlier step having set it.
     */
    private var userObj = JSONObject()
    private var primaryField: String? = null  // null = default flow, "phone" = phone verification first, "email" = email verification first
    /**
     * True between a resend tap and the request going out, so the shared submit path re-sends a
     * code instead of reading the boxes. startResendCountdown clears it, and so does the
     * phone-number branch after submitPhoneNumber.
     */
    private var resendRequested = false
    private var phoneNumber: String? = null
    /**
     * The running 30-second countdown, if any. cancelResendTimer nulls it when the countdown ends,
     * and onDestroy cancels it.
     */
    private var resendTimer: CountDownTimer? = null
    private var postPayment = false
    private var altLoginHint: String? = null

    /**
     * Optional HomeActivity tab forwarded after login. When it is null or empty, the
     * profile-success handler picks a default tab.
     */
    private var goToTab: String? = null
    private var bookEntityFlag: Boolean = false

    /**
     * Compared only with the string "true". When it matches, login continues to
     * BillingDetailsActivity instead of HomeActivity.
     */
    private var cartReady: String? = null
    /**
     * When set, login continues to the course screen from AppUtils.getCourseIntent, carrying this
     * URL.
     */
    private var courseWebUrl: String? = null

    /**
     * Set by the skip text before it calls onBackPressed, so that a skip records the skip event
     * and no back-press event.
     */
    private var backClicked = false
    /**
     * When true, onBackPressed only hides the keyboard. init sets it for mandatory phone or email
     * verification opened outside the custom-fields flow.
     */
    private var backBlocked = false

    private val mobileNumberStore = MutableStateFlow("")
    private val mobileNumberFlowStore = mobileNumberStore.asStateFlow()

    /**
     * Delivers the SMS consent broadcast. Its listener is attached and the receiver registered in
     * onStart, then unregistered in onStop, so callbacks arrive only while the activity is
     * started.
     */
    private var smsReceiver = SmsBroadcastReceiver()

    /**
     * Registered as a property initializer because the Activity Result API requires registration
     * before the activity reaches STARTED. It launches the system SMS consent prompt. With
     * RESULT_OK, the returned intent carries the full message under
     * SmsRetriever.EXTRA_SMS_MESSAGE; a denied or cancelled prompt returns another code and is
     * ignored.
     */
    var activityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                val message = result.data?.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
                message?.let { onSmsReceived(it) }
            }
        }
        private set


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEmailPhoneLoginBinding.inflate(layoutInflater)
        // Read before init, which branches on it when prefilling the phone field. The comparison
        // ignores case, so "TRUE" also turns on phone-first behaviour; any other value leaves it
        // false.
        primaryFieldPhone = mSessionUtility.getOrgString("primaryFieldPhone").equals("true", true)
        setContentView(binding.root)

        // The order matters. init needs the bound views and sets the flags and the layout.
        // setupTexts runs afterwards, so for the views it touches, including the email hint, its
        // texts are the ones that stay. SMS listening starts last.
        init()
        setupTexts()
        setupClickListeners()
        startSmsRetriever()
    }

    override fun onStart() {
        super.onStart()
        registerSmsReceiver()
    }

    /**
     * Starts SMS User Consent listening with a null sender, so a message from any number can
     * trigger the consent broadcast. Success and failure are both ignored; if listening fails, the
     * user types the code by hand.
     */
    private fun startSmsRetriever() {
        val client = SmsRetriever.getClient(this)
        client.startSmsUserConsent(null).addOnSuccessListener {
        }.addOnFailureListener {
        }
    }

    /**
     * Takes the first run of four consecutive digits in the message: for "Your code is 4821",
     * group(0) is "4821". A message without four digits leaves the boxes unchanged. In the
     * five-box email layouts, only four boxes get filled.
     */
    private fun onSmsReceived(message: String) {
        val pattern = Pattern.compile("(|^)\\d{4}") // 4-digit OTP
        val matcher = pattern.matcher(message)
        if (matcher.find()) {
            val otp = matcher.group(0)
            binding.otpView.setText(otp) // Autofill OTP
        }
    }

    /**
     * The listener is reassigned on every onStart before registering. A successful broadcast
     * carries the consent intent, which activityLauncher launches to show the prompt; the chosen
     * message then reaches onSmsReceived.
     */
    private fun registerSmsReceiver() {
        smsReceiver.listener = object : SmsBroadcastReceiver.Listener {
            override fun onSuccess(intent: Intent) {
                // Start consent intent to show OTP suggestion
                activityLauncher.launch(intent)
            }

            override fun onFailure() {
            }
        }

        val intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        registerReceiver(smsReceiver, intentFilter)
    }

    /**
     * Pairs with registerSmsReceiver in onStart. Unregistering a receiver that is not registered
     * throws, so the two calls must stay in matching lifecycle callbacks.
     */
    override fun onStop() {
        super.onStop()
        unregisterReceiver(smsReceiver)
    }

    /**
     * Turns the launch extras into mode flags and picks the first layout. The layout choice is
     * ordered: primaryField "phone", then primaryField "email", then a carried-over mobile number,
     * then email-OTP, email login, verify-email and finally the default phone entry. The first
     * three skip the alternate-login hint and the back-blocking at the end.
     */
    private fun init() {
        // SOFT_INPUT_STATE_HIDDEN
        window.setSoftInputMode(2)
        // Applied first so that the phone prefill below, or the CCP extra in
        // configureLayoutForMode, can replace it.
        val defaultCountry = mSessionUtility.getDefaultCountryCode()
        if (defaultCountry != null) {
            binding.countryPicker.setDefaultCountryUsingNameCodeAndApply(defaultCountry)
        }

        loginWithPhone = intent.getBooleanExtra("IS_LOGIN_PHONE", false)
        signUpMode = intent.getBooleanExtra("IS_SIGN_UP", false)
        primaryField = intent.getStringExtra("PRIMARY_FIELD_VERIFICATION")
        singleClickCheckout = intent.getBooleanExtra("IS_SINGLE_CLICK_CHECKOUT", false)
        intent.getStringExtra("PHONE_NUMBER")?.let { phoneNumber = it }
        socialLogin = intent.getBooleanExtra("IS_SOCIAL_LOGIN", false)
        intent.getStringExtra("USER_OBJ")?.let {
            userObj = JSONObject(it)
        }

        // In one-click checkout, the PHONE_NUMBER extra is copied into userObj when it has at
        // least five characters: "+9198" qualifies and "+91" does not. A shorter value leaves any
        // phone already in USER_OBJ.
        if (singleClickCheckout) {
            val phone = phoneNumber
            if (phone != null && phone.length >= 5) {
                userObj.put("phone", phone)
            }
        }

        loginWithEmailOtp = intent.getBooleanExtra("is_login_with_email_otp", false)
        showNameField = intent.getBooleanExtra("SHOW_NAME_FIELD", true)
        fromLoginPage = intent.getBooleanExtra("is_from_login_page", false)

        postPayment = intent.getBooleanExtra("IS_POST_PAYMENT", false)

        prefillEmail = intent.getStringExtra("EMAIL_ID")
        prefillName = intent.getStringExtra("NAME")

        fromCustomFields = intent.getBooleanExtra("IS_FROM_CUSTOM_FIELDS", false)
        emailLoginMode = intent.getBooleanExtra("IS_EMAIL_LOGIN", false)
        verifyEmailMode = intent.getBooleanExtra("IS_VERIFY_EMAIL", false)
        verifyPhoneMode = intent.getBooleanExtra("IS_VERIFY_PHONE", false)
        prefillMobile = intent.getStringExtra("MOBILE_NUMBER_FROM_LOGIN_OTP_FLOW")

        if (intent.hasExtra("COURSE_WEB_URL")) {
            courseWebUrl = intent.getStringExtra("COURSE_WEB_URL")
        }

        cartReady = intent.getStringExtra("IS_CART_READY")

        if (intent.hasExtra("GO_TO_TAB")) {
            goToTab = intent.getStringExtra("GO_TO_TAB")
        }

        if (intent.hasExtra("BOOK_ENTITY_FLAG")) {
            bookEntityFlag = intent.getBooleanExtra("BOOK_ENTITY_FLAG", false)
        }


        // Without this key in USER_OBJ, phoneOtpUnverified stays false unless a later login result
        // sets it.
        if (userObj.has("phoneOTPLoginUnverified")) {
            phoneOtpUnverified = userObj.getBoolean("phoneOTPLoginUnverified")
        }


        // Prefills the picker from userObj "phone", which callers in these modes must supply
        // because getString throws when it is absent. For "+919876543210", the picker is set to 91
        // and the field gets "9876543210". Other numbers use the code AppUtils derives, with '+'
        // removed and parsed as an integer, together with the text from getFormattedPhone.
        if (primaryFieldPhone && (phoneOtpUnverified || singleClickCheckout)) {
            val phone = userObj.getString("phone").toString()
            if (phone.isNotEmpty() && phone.startsWith("+91")) {
                binding.countryPicker.setCountryForPhoneCode(91)
                binding.edtPhoneNumber.setText(phone.replace("+91", ""))
            } else if (phone.isNotEmpty()) {
                val defaultPhoneCode = AppUtils.getCountryCode(this, phone)
                binding.countryPicker.setCountryForPhoneCode(
                    defaultPhoneCode.replace("+", "").toInt()
                )
                binding.edtPhoneNumber.setText(getFormattedPhone(phone))
            }
        }

        // Phone-first verification opens straight on the code boxes for the phone in userObj,
        // which must contain "phone". Returning here skips all the mode-specific layout below.
        if (primaryField == "phone") {
            // Hide email-related UI immediately to avoid flashing
            binding.phoneLayout.visibility = View.GONE
            binding.resendText.visibility = View.GONE
            binding.emailLayout.visibility = View.GONE
            binding.nameLayout.visibility = View.GONE
            binding.passwordLayout.visibility = View.GONE
            showOtpSentTo(userObj.getString("phone").toString())
            return
        }
        if (primaryField == "email") {
            // Hide phone-related UI immediately to avoid flashing
            binding.phoneLayout.visibility = View.GONE
            binding.resendText.visibility = View.GONE
            binding.emailLayout.visibility = View.GONE
            binding.nameLayout.visibility = View.GONE
            binding.passwordLayout.visibility = View.GONE
            // Email-first uses five boxes, matching validateOtp("email"), which needs at least
            // five characters. The countdown starts at once, so resend is offered only after 30
            // seconds.
            binding.otpView.setItemCount(5)
            binding.otpView.setItemWidth(ClickFunction.dpToPx(55))
            binding.otpView.setItemSpacing(ClickFunction.dpToPx(12))
            startResendCountdown()
            var email = userObj.getString("email").toString()
            if (email.contains(mSessionUtility.getOrgId() + "-")) {
                email = email.replace(mSessionUtility.getOrgId() + "-", "")
            }
            binding.titleText.text =
                mApp.getFormattedLocalizedString(R.string.otp_sent_to, "otp_sent_to", "\n" + email.trim())
            binding.otpView.visibility = View.VISIBLE
            binding.otpView.requestFocus()
            ClickFunction.showKeyboard(binding.otpView, this)
            return
        }

        // A number carried over from the login-OTP screen opens on code entry for that number.
        val mobile = prefillMobile
        if (mobile != null) {
            // Hide all other UI immediately
            binding.phoneLayout.visibility = View.GONE
            binding.resendText.visibility = View.GONE
            binding.emailLayout.visibility = View.GONE
            binding.nameLayout.visibility = View.GONE
            binding.passwordLayout.visibility = View.GONE
            showOtpSentTo(mobile)
        } else {
            // Email-OTP entry shows the name box (unless SHOW_NAME_FIELD is false) and the email
            // box. The code boxes stay hidden until SignUpState reports success.
            if (loginWithEmailOtp) {
                if (showNameField) {
                    binding.nameLayout.visibility = View.VISIBLE
                    if (!prefillName.isNullOrEmpty()) {
                        binding.nameField.setText(prefillName)
                    }
                } else {
                    binding.nameLayout.visibility = View.GONE
                }
                // A literal "null" string in the extra is treated the same as no email.
                if (!prefillEmail.isNullOrEmpty() && !prefillEmail.equals("null")) {
                    binding.emailField.setText(prefillEmail)
                }
                binding.phoneLayout.visibility = View.GONE
                binding.titleText.text = mApp.getLocalizedString(R.string.enter_details, "enter_details")
                binding.resendText.visibility = View.GONE
                binding.emailLayout.visibility = View.VISIBLE
                binding.passwordLayout.visibility = View.GONE
                binding.phoneLayout.visibility = View.GONE
                binding.skipText.visibility = View.GONE
                binding.otpView.visibility = View.GONE
                binding.otpView.visibility = View.GONE
                binding.otpView.setItemCount(5)
                binding.otpView.setItemWidth(ClickFunction.dpToPx(55))
                binding.otpView.setItemSpacing(ClickFunction.dpToPx(12))
            } else if (emailLoginMode) {
                setupEmailOnlyLayout()
            } else if (verifyEmailMode) {
                binding.nameLayout.visibility = View.GONE
                binding.phoneLayout.visibility = View.GONE
                binding.titleText.text = mApp.getLocalizedString(R.string.verify_email_label, "verify_email_label")
                binding.resendText.text = mApp.getLocalizedString(R.string.verify_email_remark, "verify_email_remark")
                binding.emailLayout.visibility = View.VISIBLE
                binding.resendText.visibility = View.VISIBLE
                binding.passwordLayout.visibility = View.GONE
                binding.phoneLayout.visibility = View.GONE
                binding.otpView.visibility = View.GONE
                binding.otpView.setItemCount(5)
                binding.otpView.setItemWidth(ClickFunction.dpToPx(50))
                binding.otpView.setItemSpacing(ClickFunction.dpToPx(8))
                binding.emailField.hint = mApp.getLocalizedString(R.string.enter_email_id, "enter_email_id")
                binding.emailField.setText(mSessionUtility.getUserEmail())
                if (!mSessionUtility.isFeatureEnabled("userEmailVerifyCompulsory")) {
                    binding.skipText.visibility = View.VISIBLE
                }
            } else {
                configureLayoutForMode()
            }
            // Only outside email-OTP. With alternateLoginSupport on, the hint becomes the email
            // label, "/" and altLoginDispName. A non-null altLoginHint also changes the error text
            // in validateEmailField and the login-id prefixing in submitEmailLogin.
            if (!loginWithEmailOtp) {
                if (mSessionUtility.getOrgString("alternateLoginSupport").equals("true", true)) {
                    altLoginHint = mApp.getLocalizedString(R.string.email, "email") + "/" +
                            mSessionUtility.getOrgString("altLoginDispName")
                    binding.emailLayout.hint = altLoginHint
                }
                // Mandatory verification opened directly, not from custom fields, hides the back
                // arrow and blocks back. Email verification is unblocked again when the org makes
                // it optional.
                if (!fromCustomFields && (verifyPhoneMode || verifyEmailMode)) {
                    binding.backArrow.visibility = View.INVISIBLE
                    backBlocked = true
                    if (verifyEmailMode && !mSessionUtility.isFeatureEnabled("userEmailVerifyCompulsory")) {
                        backBlocked = false
                    }
                }
            }
        }
    }


    private fun setupTexts() {
        binding.skipText.text = mApp.getLocalizedString(R.string.skip_for_now, "skip_for_now")
        binding.nextButton.text = mApp.getLocalizedString(R.string.next, "next")
        binding.passwordLayout.hint = mApp.getLocalizedString(R.string.password, "password")
        binding.emailLayout.hint = mApp.getLocalizedString(R.string.enter_email, "email")
    }


    private fun setupClickListeners() {
        binding.backArrow.setOnClickListener {
            onBackArrowClicked()
        }

        // Debounce: the button is disabled before onSubmitClicked and re-enabled 1.5 seconds later
        // on the main thread, so taps inside that window send no second request. The re-enable
        // does not wait for the request to finish.
        binding.nextButton.setOnClickListener {
            binding.nextButton.isEnabled = false
            binding.nextButton.isClickable = false
            onSubmitClicked()
            Handler(Looper.getMainLooper()).postDelayed({
                binding.nextButton.isEnabled = true
                binding.nextButton.isClickable = true
            }, 1500)
        }

        // Marks backClicked so onBackPressed records the skip event instead of a back-press event.
        // When backBlocked is set, the call still only hides the keyboard.
        binding.skipText.setOnClickListener {
            backClicked = true
            AnalyticsTracker.trackEvent(AnalyticsTracker.EventNames.skipClicked)
            onBackPressed()
        }

        // One text view plays three roles: a countdown, a "resend code" link once the countdown
        // ends, and a "forgot password" link in email/password login. The role is detected by
        // comparing the shown text with the localized resend_code string, so that string must stay
        // different from the countdown and forgot-password texts.
        binding.resendText.setOnClickListener {
            if (binding.resendText.text.equals(
                    mApp.getLocalizedString(R.string.resend_code, "resend_code")
                ) && !primaryField.isNullOrEmpty()
            ) {
                resendRequested = true
                binding.otpView.setText("")
                // Phone-first flows re-request the phone code directly. Email-first re-runs the
                // sign-up with a fresh IP lookup, and its success handler shows the code boxes
                // again.
                if (primaryField == "phone") {
                    val phone = userObj.getString("phone")
                    submitPhoneLogin(phone)
                } else {
                    fetchIpAndSignUp("signup")
                }
                startResendCountdown()
                return@setOnClickListener
            }

            binding.otpView.setText("")
            // Email/password mode (no phone or email-OTP flag, no carried-over number): the text
            // is the forgot-password link, so the email is checked first and then a confirmation
            // dialog is offered.
            if (!loginWithPhone && !verifyPhoneMode && !loginWithEmailOtp && prefillMobile.isNullOrEmpty()) {
                if (!AppUtils.isValidEmail(binding.emailField.text.toString().trim())) {
                    binding.emailLayout.error =
                        mApp.getLocalizedString(R.string.valid_email_id_alert, "valid_email_id_alert")
                    focusView(binding.emailField)
                } else {
                    AnalyticsTracker.trackForgotPassword()
                    showResetPasswordDialog()
                }
                return@setOnClickListener
            }

            // In code flows, taps made while the countdown is still running are ignored.
            if (!binding.resendText.text.equals(mApp.getLocalizedString(R.string.resend_code, "resend_code"))) {
                return@setOnClickListener
            }
            if (verifyPhoneMode) {
                AnalyticsTracker.trackEvent(AnalyticsTracker.EventNames.verifyPhoneResendClicked)
            } else if (!loginWithPhone) {
                if (!prefillMobile.isNullOrEmpty()) {
                    startResendCountdown()
                }
            } else {
                AnalyticsTracker.trackEvent(AnalyticsTracker.EventNames.loginPhoneResendClicked)
            }

            // Resend reuses the submit path. With resendRequested set, onSubmitClicked re-sends
            // the code request instead of reading the code boxes.
            resendRequested = true
            binding.nextButton.performClick()
        }

        // Filling the code boxes submits without a tap on Next.
        binding.otpView.setOtpCompletionListener {
            binding.nextButton.performClick()
        }

    }

    private fun onBackArrowClicked() {
        onBackPressed()
    }

    /**
     * The email goes into userObj before the request, so later steps that read userObj "email" see
     * the chosen account.
     */
    private fun sendOtpRequest(phone: String, email: String) {
        userObj.put("email", email)
        getViewModel().onEvent(AuthEvent.SendOtp("otp", phone, email))
    }

    /**
     * Layout for email and password login. The resend text becomes the forgot-password link
     * handled in setupClickListeners.
     */
    private fun setupEmailOnlyLayout() {
        binding.nameLayout.visibility = View.GONE
        binding.phoneLayout.visibility = View.GONE
        binding.titleText.text = mApp.getLocalizedString(R.string.enter_email, "enter_email")
        binding.resendText.text = mApp.getLocalizedString(R.string.forgotpassword, "forgotpassword")
        binding.emailLayout.visibility = View.VISIBLE
        binding.passwordLayout.visibility = View.VISIBLE
        binding.phoneLayout.visibility = View.GONE
        binding.otpView.visibility = View.GONE
        if (!prefillEmail.isNullOrEmpty()) {
            binding.emailField.setText(prefillEmail)
        }
        // After payment, a prefilled email is locked so the user cannot change it.
        if (postPayment && !prefillEmail.isNullOrEmpty()) {
            binding.emailField.isEnabled = false
            binding.emailField.isClickable = false
        }
    }

    /**
     * Checks both fields, copies them into userObj (the SignUpParams success handler reads them
     * again), then sends EmailLogin if the address is valid and a network is available. The
     * password is sent untrimmed.
     */
    private fun submitEmailLogin() {
        if (!validateEmailField()) return
        if (!validatePasswordField()) return
        val email = binding.emailField.text.toString().trim()
        val password = binding.passwordField.text.toString()
        userObj.put("email", email)
        userObj.put("password", password)
        if (!AppUtils.isValidEmail(email)) {
            binding.emailLayout.error =
                mApp.getLocalizedString(R.string.valid_email_id_alert, "valid_email_id_alert")
            focusView(binding.emailField)
        } else if (AppUtils.isNetworkAvailable(applicationContext)) {
            ClickFunction.hideKeyboard(this)
            val formattedEmail = if (altLoginHint?.isEmpty() == true || email.indexOf(
                    '@', 0, false
                ) > 0
            ) {
                mSessionUtility.getOrgId() + "-" + email
            } else {
                email
            }
            getViewModel().onEvent(AuthEvent.EmailLogin(formattedEmail, password))
        } else {
            ClickFunction.showToast(
                mApp.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2")
            )
        }
    }

    /**
     * Empty means nothing remains after trimming whitespace and control characters. The error
     * names the alternate login field when one is configured. On success, the error and its
     * reserved space are cleared.
     */
    private fun validateEmailField(): Boolean {
        if (binding.emailField.text.toString().trim().trim { it <= ' ' }.isEmpty()) {
            binding.emailLayout.error =
                if (altLoginHint.isNullOrEmpty()) {
                    mApp.getLocalizedString(R.string.please_enter_your_email, "please_enter_your_email")
                } else {
                    mApp.getFormattedLocalizedString(
                        R.string.please_enter_post_parameter, "please_enter_post_parameter", altLoginHint
                    )
                }
            focusView(binding.emailField)
            return false
        }
        binding.emailLayout.error = null
        binding.emailLayout.isErrorEnabled = false
        return true
    }

    /**
     * Only all-whitespace input is rejected; spaces around or inside a real password are kept.
     */
    private fun validatePasswordField(): Boolean {
        if (binding.passwordField.text.toString().trim { it <= ' ' }.isEmpty()) {
            binding.passwordLayout.error =
                mApp.getLocalizedString(R.string.please_enter_your_password, "please_enter_your_password")
            focusView(binding.passwordField)
            binding.passwordLayout.setErrorIconDrawable(null)
            return false
        }
        binding.passwordLayout.error = null
        binding.passwordLayout.isErrorEnabled = false
        return true
    }


    private fun focusView(view: View) {
        if (view.requestFocus()) {
            // SOFT_INPUT_STATE_ALWAYS_VISIBLE
            window.setSoftInputMode(5)
        }
    }


    /**
     * Returns true when the box holds at least the minimum for the type: 4 for "phone", 5 for
     * "email", and any non-empty code for other types. For "email", "1234" shows invalid_otp, and
     * an empty box shows please_enter_otp. Every false result has already shown its toast.
     */
    private fun validateOtp(verificationType: String): Boolean {
        val message = if (binding.otpView.text.toString().isEmpty()) {
            mApp.getLocalizedString(R.string.please_enter_otp, "please_enter_otp")
        } else {
            // Minimum length depends on the verification type
            val isValidLength = when (verificationType) {
                "phone" -> binding.otpView.text.toString().length >= 4
                "email" -> binding.otpView.text.toString().length >= 5
                else -> true
            }
            if (isValidLength) {
                return true
            }
            mApp.getLocalizedString(R.string.invalid_otp, "invalid_otp")
        }
        ClickFunction.showToast(message)
        return false
    }


    /**
     * Sends the sign-up with the resolved IP and the whole payload serialized, so the ipInfo and
     * signupParams put into userData go with it.
     */
    private fun submitSignUpWithIp(
        verificationMethod: String,
        ip: String,
        userData: JSONObject,
        email: String,
        name: String
    ) {
        getViewModel().onEvent(
            AuthEvent.SignUp(email, verificationMethod, name, ip, userData.toString())
        )
    }


    /**
     * Single entry point for Next, resend and code completion. Each branch returns, so the first
     * match wins, in this order: phone entry for phone-first social or unverified-email login;
     * primaryField "phone" code; primaryField "email" code; carried-over mobile code;
     * email/password login; email verification or email-OTP; multiple-account email choice;
     * phone-number submission; and last, the code checks for phone verification or phone login. A
     * new case must go where no earlier branch catches it.
     */
    private fun onSubmitClicked() {
        if (primaryFieldPhone) {
            // Phone-collection step. It applies only while the code boxes are hidden and the user
            // came from social login, or from email login with an unverified phone.
            if (binding.otpView.visibility == View.GONE
                && (socialLogin || (emailLoginMode && phoneOtpUnverified))
            ) {
                // Country code plus typed digits: "+91" and "9876543210" give "+919876543210".
                // Social sign-ups get an empty "password" so that the later read of it in
                // submitPhoneLogin does not throw.
                val fullPhone = binding.countryPicker.selectedCountryCodeWithPlus + binding.edtPhoneNumber.text
                if (!emailLoginMode) {
                    userObj.put("password", "")
                }
                if (fullPhone.length >= 5) {
                    userObj.put("phone", fullPhone)
                }
                if (fullPhone.isEmpty()) {
                    ClickFunction.showToast(
                        mApp.getLocalizedString(
                            R.string.please_enter_your_mobile_number, "please_enter_your_mobile_number"
                        )
                    )
                    return
                }
                // For code 91, the local part must be exactly ten characters after trimming, so
                // "+91" with "98765" is rejected.
                if (fullPhone.startsWith("+91")) {
                    if (binding.edtPhoneNumber.text.toString().trim().length != 10) {
                        ClickFunction.showToast(
                            mApp.getLocalizedString(
                                R.string.please_enter_a_valid_mobile_number, "please_enter_a_valid_mobile_number"
                            )
                        )
                        return
                    }
                }

                if (fullPhone.length < 5) {
                    ClickFunction.showToast(
                        mApp.getLocalizedString(
                            R.string.please_enter_a_valid_mobile_number, "please_enter_a_valid_mobile_number"
                        )
                    )
                    return
                }

                // Only sign-up or unverified-phone cases send anything. Code-91 numbers get a
                // phone code, and primaryField becomes "phone" so the next Next takes the
                // phone-code branch. Other countries skip phone OTP and send either sign-up params
                // or a profile update carrying the phone.
                if (phoneOtpUnverified || signUpMode) {
                    if (binding.countryPicker.selectedCountryCodeWithPlus.toString().startsWith("+91")) {
                        primaryField = "phone"
                        submitPhoneLogin(userObj.getString("phone").toString())
                    } else if (signUpMode) {
                        val signUpParams = GenUtil.addSignUpParams(userObj, intent).toString()
                        getViewModel().onEvent(AuthEvent.SignUpParams(signUpParams))
                    } else {
                        getViewModel().onEvent(
                            AuthEvent.SignUpData(mApp.getUserId(), userObj.toString())
                        )
                    }
                }
                return
            }
        }

        if (primaryField != null && primaryField == "phone") {
            if (validateOtp("phone")) {
                // Phone code entry. An unverified phone on an existing account, or in checkout, is
                // confirmed by a profile update carrying the code; otherwise the code joins the
                // sign-up params. The typed code overwrites any "otp" stored from the PhoneOtp
                // response.
                if (phoneOtpUnverified && (!signUpMode || singleClickCheckout)) {
                    // In checkout, the phone came from the launch extras and is not read again
                    // from the picker.
                    if (!singleClickCheckout) {
                        val fullPhone = (binding.countryPicker.selectedCountryCodeWithPlus
                                + binding.edtPhoneNumber.text.toString().trim())
                        if (fullPhone.length >= 5) {
                            userObj.put("phone", fullPhone)
                        }
                    }
                    userObj.put("otp", binding.otpView.text.toString().trim())
                    getViewModel().onEvent(
                        AuthEvent.SignUpData(mApp.getUserId(), userObj.toString())
                    )
                } else {
                    userObj.put("otp", binding.otpView.text.toString())
                    val signUpParams = GenUtil.addSignUpParams(userObj, intent).toString()
                    getViewModel().onEvent(AuthEvent.SignUpParams(signUpParams))
                }
            }
            return
        }

        if (primaryField != null && primaryField == "email") {
            if (validateOtp("email")) {
                // Email code entry. With an unverified phone outside sign-up and checkout, the
                // profile update goes out. Otherwise the org prefix is removed from the stored
                // email before EmailOtp, and checkout adds "signedIn" as the fourth argument.
                if (phoneOtpUnverified && !signUpMode && !singleClickCheckout) {
                    val fullPhone = (binding.countryPicker.selectedCountryCodeWithPlus
                            + binding.edtPhoneNumber.text.toString().trim())
                    if (!singleClickCheckout && fullPhone.length >= 5) {
                        userObj.put("phone", fullPhone)
                    }
                    getViewModel().onEvent(
                        AuthEvent.SignUpData(mApp.getUserId(), userObj.toString())
                    )
                } else {
                    val email = userObj.getString("email").toString()
                        .replace(mSessionUtility.getOrgId() + "-", "")
                    userObj.put("email", email)
                    if (singleClickCheckout) {
                        getViewModel().onEvent(
                            AuthEvent.EmailOtp(
                                userObj.getString("email").toString(),
                                binding.otpView.text.toString(),
                                userObj.toString(),
                                "signedIn"
                            )
                        )
                    } else {
                        getViewModel().onEvent(
                            AuthEvent.EmailOtp(
                                userObj.getString("email").toString(),
                                binding.otpView.text.toString(),
                                userObj.toString()
                            )
                        )
                    }
                }
            }
            return
        }

        // Phone-first login with a carried-over number. Verification needs the boxes visible, no
        // pending resend, and at least four characters.
        if (primaryFieldPhone && !prefillMobile.isNullOrEmpty()) {
            if (binding.otpView.visibility == View.VISIBLE && !resendRequested && validateOtp("phone")) {
                verifyOtpCode(prefillMobile!!, binding.otpView.text.toString())
            }
            return
        }

        if (emailLoginMode) {
            submitEmailLogin()
            return
        }

        // Email-side flows (no phone login, no phone verification, no carried-over number) end
        // here, whether or not a branch below sends anything.
        if (!verifyPhoneMode && !loginWithPhone && prefillMobile.isNullOrEmpty()) {
            if (verifyEmailMode) {
                if (binding.otpView.visibility == View.VISIBLE) {
                    if (binding.otpView.text?.length != 4) {
                        getViewModel().onEvent(AuthEvent.OtpSubmit(binding.otpView.text.toString()))
                    } else {
                        ClickFunction.showToast(mApp.getLocalizedString(R.string.invalid_otp, "invalid_otp"))
                    }
                } else {
                    if (!validateEmailField()) return
                    requestPasswordResetEmail(binding.emailField.text.toString().trim())
                }
                return
            }
            if (loginWithEmailOtp) {
                // Email-OTP: with the boxes showing and no resend pending, Next submits a
                // five-character code. On the first tap or a resend, it sends the sign-up or
                // sign-in request, whose success shows the code boxes.
                if (!resendRequested && binding.otpView.visibility == View.VISIBLE) {
                    if (binding.otpView.text.toString().isEmpty()) {
                        ClickFunction.showToast(mApp.getLocalizedString(R.string.please_enter_otp, "please_enter_otp"))
                        return
                    }
                    if (binding.otpView.text.toString().length < 5) {
                        ClickFunction.showToast(mApp.getLocalizedString(R.string.invalid_otp, "invalid_otp"))
                        return
                    }
                    if (binding.otpView.text?.length == 5) {
                        val email = binding.emailField.text.toString()
                        val otpCode = binding.otpView.text.toString()
                        getViewModel().onEvent(AuthEvent.EmailOtp(email, otpCode))
                        return
                    }
                    ClickFunction.showToast(mApp.getLocalizedString(R.string.invalid_otp, "invalid_otp"))
                    return
                }
                submitSignUp(if (showNameField) "signup" else "signin")
            }
            return
        }

        // After the accounts check found several accounts, the typed email picks one, and the code
        // request goes out for phone plus email.
        if (multipleAccounts) {
            if (!validateEmailField()) return
            val phone = if (!prefillMobile.isNullOrEmpty()) {
                prefillMobile
            } else {
                binding.countryPicker.selectedCountryCodeWithPlus + binding.edtPhoneNumber.text
            }
            sendOtpRequest(phone!!, binding.emailField.text.toString().trim())
            return
        }

        // Phone-number step. It runs when a resend is pending, or when the boxes are hidden and
        // there is no carried-over number. resendRequested is cleared only after the call, because
        // requestPhoneOtp and submitPhoneLogin pass its value along with the request.
        if (resendRequested || binding.otpView.visibility != View.VISIBLE) {
            if (resendRequested || prefillMobile.isNullOrEmpty()) {
                submitPhoneNumber(prefillMobile)
                resendRequested = false
                return
            }
        }

        // From here on the boxes hold a code; four characters is the minimum for phone codes.
        if (binding.otpView.text.toString().isEmpty()) {
            ClickFunction.showToast(mApp.getLocalizedString(R.string.please_enter_otp, "please_enter_otp"))
            return
        }
        if (binding.otpView.text.toString().length < 4) {
            ClickFunction.showToast(mApp.getLocalizedString(R.string.invalid_otp, "invalid_otp"))
            return
        }

        // Phone verification for a user who is already signed in, not a login.
        if (!loginWithPhone && prefillMobile.isNullOrEmpty()) {
            // No code is kept on the device (expectedOtp stays null): the typed code goes with the
            // profile update below, and the server checks it there.
            if (expectedOtp == null || expectedOtp.equals(binding.otpView.text.toString())) {
                if (verifyPhoneMode) {
                    AnalyticsTracker.trackEvent(AnalyticsTracker.EventNames.phoneOtpVerified)
                }
                ClickFunction.hideKeyboard(this)
                // From custom fields, success goes back to the caller as an IS_VERIFY_PHONE
                // result, with no request made here.
                if (fromCustomFields) {
                    val resultIntent = Intent()
                    resultIntent.putExtra("IS_VERIFY_PHONE", true)
                    setResult(RESULT_OK, resultIntent)
                    finish()
                    return
                }
                // The profile update carries phoneVerified, the typed code and the full number.
                // UpdateUserState.Success then stores the phone locally and closes the screen.
                val verifiedObj = JSONObject()
                verifiedObj.put("phoneVerified", true)
                verifiedObj.put("otp", binding.otpView.text.toString())
                verifiedObj.put(
                    "phone", binding.countryPicker.selectedCountryCodeWithPlus
                            + binding.edtPhoneNumber.text.toString().trim()
                )
                getViewModel().onEvent(
                    AuthEvent.SignUpData(mApp.getUserId(), verifiedObj.toString())
                )
                return
            }
            ClickFunction.showToast(mApp.getLocalizedString(R.string.invalid_otp, "invalid_otp"))
            return
        }

        // Phone login: the code is checked against the carried-over number, or against the picker
        // number when there is none.
        val phone = if (!prefillMobile.isNullOrEmpty()) {
            prefillMobile
        } else {
            binding.countryPicker.selectedCountryCodeWithPlus + binding.edtPhoneNumber.text
        }
        verifyOtpCode(phone!!, binding.otpView.text.toString())
    }

    /**
     * Sign-up from the stored payload, used for email-first resend and for phone sign-ups outside
     * code 91. signupParams records the launch "source" (default "other") and "sourceId". userObj
     * must already hold "email" and "fname". If the IP lookup fails, the sign-up still goes out,
     * without ip or ipInfo.
     */
    private fun fetchIpAndSignUp(
        verificationMethod: String
    ) {
        val signupParams = JSONObject().apply {
            put("source", intent?.getStringExtra("source") ?: "other")
            put("sourceId", intent?.getStringExtra("sourceId"))
        }

        userObj.put("signupParams", signupParams)

        ApiClient.fetchIpInfo(object : ApiClient.Callback {
            override fun onFailure(error: ApiError) {
                val email = userObj.getString("email").toString()
                    .replace(mSessionUtility.getOrgId() + "-", "")
                val name = userObj.getString("fname").toString()

                getViewModel().onEvent(
                    AuthEvent.SignUp(email, verificationMethod, name, userObj.toString())
                )
            }

            // The lookup result is kept in userObj as ipInfo; a missing "ip" field gives an empty
            // string.
            override fun onSuccess(ipInfoJson: JSONObject) {
                userObj.put("ipInfo", ipInfoJson)

                val ip = ipInfoJson.optString("ip", "")
                val email = userObj.getString("email").toString()
                    .replace(mSessionUtility.getOrgId() + "-", "")
                val name = userObj.getString("fname").toString()

                submitSignUpWithIp(verificationMethod, ip, userObj, email, name)
            }
        })
    }

    /**
     * Email-OTP sign-up or sign-in from the form. Unlike fetchIpAndSignUp, it builds a new payload
     * from the fields instead of userObj. The payload stores the email with the "<orgId>-" prefix,
     * while the event's email argument is the unprefixed address.
     */
    private fun submitSignUp(verificationMethod: String) {
        if (showNameField && !validateNameField()) return
        if (!validateEmailField()) return

        val obj = JSONObject()
        obj.put("email", mSessionUtility.getOrgId() + '-' + binding.emailField.text.toString().trim())
        obj.put("fname", binding.nameField.text.toString().trim())

        val signupParams = JSONObject().apply {
            put("source", intent?.getStringExtra("source") ?: "other")
            put("sourceId", intent?.getStringExtra("sourceId"))
        }

        obj.put("signupParams", signupParams)

        ApiClient.fetchIpInfo(object : ApiClient.Callback {
            override fun onFailure(error: ApiError) {
                getViewModel().onEvent(
                    AuthEvent.SignUp(
                        obj.getString("email").toString().replace(mSessionUtility.getOrgId() + "-", ""),
                        verificationMethod,
                        obj.getString("fname").toString(),
                        obj.toString()
                    )
                )
            }

            override fun onSuccess(ipInfoJson: JSONObject) {
                obj.put("ipInfo", ipInfoJson)
                val ip = ipInfoJson.optString("ip", "")
                submitSignUpWithIp(
                    verificationMethod,
                    ip,
                    obj,
                    obj.getString("email").toString().replace(mSessionUtility.getOrgId() + "-", ""),
                    obj.getString("fname").toString()
                )
            }
        })
    }

    /**
     * Rejects a blank name and focuses the field.
     */
    private fun validateNameField(): Boolean {
        if (binding.nameField.text.toString().trim().isEmpty()) {
            binding.nameLayout.error = mApp.getLocalizedString(R.string.valid_name_alert, "valid_name_alert")
            focusView(binding.nameField)
            return false
        }
        return true
    }

    /**
     * Switches to code entry for the given number: starts the countdown, puts the number in the
     * title and hides phone entry. Other layouts are left as they are, so callers hide the email,
     * name and password boxes first.
     */
    private fun showOtpSentTo(phone: String) {
        startResendCountdown()
        binding.titleText.text =
            mApp.getFormattedLocalizedString(R.string.otp_sent_to, "otp_sent_to", "\n" + phone.trim())
        AnalyticsTracker.trackEvent(AnalyticsTracker.EventNames.otpScreenShown)
        binding.phoneLayout.visibility = View.GONE
        binding.otpView.visibility = View.VISIBLE
    }

    /**
     * Default phone-entry layout, also reused after a login reports phoneVerificationPending. In
     * checkout, PHONE_NUMBER is not prefilled because init already filled the field from userObj.
     * A CCP extra replaces the default country.
     */
    private fun configureLayoutForMode() {
        binding.titleText.text =
            if (verifyPhoneMode) {
                mApp.getLocalizedString(R.string.verify_phone_label, "verify_phone_label")
            } else {
                mApp.getLocalizedString(R.string.enter_phone_number, "enter_phone_number")
            }
        binding.otpView.visibility = View.GONE
        binding.nameLayout.visibility = View.GONE
        binding.emailLayout.visibility = View.GONE
        binding.passwordLayout.visibility = View.GONE
        binding.phoneLayout.visibility = View.VISIBLE
        if (!intent.getStringExtra("PHONE_NUMBER").isNullOrEmpty() && !singleClickCheckout) {
            binding.edtPhoneNumber.setText(intent.getStringExtra("PHONE_NUMBER"))
        }
        intent.getStringExtra("CCP")?.let { code ->
            binding.countryPicker.setDefaultCountryUsingNameCodeAndApply(code)
        }
    }

    /**
     * Code request for phone login. It passes true where submitPhoneLogin passes false, plus the
     * current resendRequested value.
     */
    private fun requestPhoneOtp(phone: String, countryCode: String = "IN") {
        getViewModel().onEvent(
            AuthEvent.PhoneOtp(phone, "YOUR_OTP_APP_ID", true, resendRequested)
        )
    }

    /**
     * Phone code request for phone-first flows. Sign-ups also send the email without its org
     * prefix and the password from userObj, so both must be present.
     */
    private fun submitPhoneLogin(fullPhone: String) {
        if (!signUpMode) {
            getViewModel().onEvent(
                AuthEvent.PhoneOtp(fullPhone, "YOUR_OTP_APP_ID", false, resendRequested)
            )
        } else {
            val email = userObj.getString("email").replace(mSessionUtility.getOrgId() + "-", "")
            val password = userObj.getString("password")
            getViewModel().onEvent(
                AuthEvent.PhoneOtp(fullPhone, "YOUR_OTP_APP_ID", false, resendRequested, email, password)
            )
        }
    }

    private fun getFormattedPhone(userPhone: String): String =
        AppUtils.getFormattedPhoneNumber(userPhone, AppUtils.getCountryCode(this, userPhone))

    /**
     * Uses the given number when present, else picker plus field, and refuses anything under five
     * characters. Phone-first sign-ups store the number in userObj: code-91 numbers get a phone
     * code, and others go straight to email sign-up.
     */
    private fun submitPhoneNumber(phone: String?) {
        val fullPhone = if (!phone.isNullOrEmpty()) {
            phone.toString()
        } else {
            binding.countryPicker.selectedCountryCodeWithPlus + binding.edtPhoneNumber.text.toString().trim()
        }
        if (fullPhone.isEmpty()) {
            ClickFunction.showToast(
                mApp.getLocalizedString(R.string.please_enter_your_mobile_number, "please_enter_your_mobile_number")
            )
            return
        }
        if (fullPhone.length < 5) {
            ClickFunction.showToast(
                mApp.getLocalizedString(
                    R.string.please_enter_a_valid_mobile_number, "please_enter_a_valid_mobile_number"
                )
            )
            return
        }
        if (primaryFieldPhone && signUpMode) {
            userObj.put("phone", fullPhone)
            if (fullPhone.startsWith("+91")) {
                submitPhoneLogin(fullPhone)
            } else {
                fetchIpAndSignUp("signup")
            }
        } else {
            requestPhoneOtp(fullPhone)
        }
    }

    /**
     * Each non-null sub-state is handled independently, in the order below. Several handlers send
     * a follow-up event whose result arrives in a later call.
     */
    override fun renderViewState(viewState: AuthViewState) {
        viewState.userProfileState?.let { state ->
            when (state) {
                is UserProfileState.Success -> {
                    binding.progressLayout.progressBar.visibility = View.GONE
                    // Gson returns null for empty input, which leaves the spinner hidden and the
                    // screen open.
                    val userModel = Gson().fromJson(state.data, UserModel::class.java)
                    if (userModel != null) {
                        mSessionUtility.saveUserId(userModel.userId)
                        mSessionUtility.saveUserData(state.data)
                        if (emailLoginMode) AnalyticsTracker.trackLoginMethod("email")
                        if (loginWithPhone) AnalyticsTracker.trackLoginMethod("phone_num")

                        // finish() is requested before navigation. The activity stays usable until
                        // it is destroyed, so the startActivity calls below still work.
                        finish()
                        if (mApp.isAnalyticsEnabled()) {
                            Analytics.with(this).identify(
                                mApp.getUserId(), Traits().putEmail(
                                    mSessionUtility.getUserEmail()
                                ).putName(
                                    mSessionUtility.getUserField("fname")
                                ).putPhone(
                                    mSessionUtility.getUserField("phone")
                                ).putCreatedAt(
                                    AppUtils.formatDate(
                                        System.currentTimeMillis(),
                                        "dd/MM/yyyy hh:mm aaa"
                                    )
                                ), null
                            )
                            Analytics.with(this).track(
                                "user_sign_in", Properties().putValue(
                                    "userId",
                                    mApp.getUserId()
                                ).putValue(
                                    "createdAt", AppUtils.formatDate(
                                        System.currentTimeMillis(),
                                        "dd/MM/yyyy hh:mm aaa"
                                    )
                                ).putValue(
                                    "deviceCategory",
                                    mSessionUtility.getDeviceInfo("device_category")
                                ).putValue(
                                    "deviceType", "Android"
                                )
                            )
                        }
                        // With no download path saved, the default directory becomes its hidden
                        // ".Download" form: "/x/Download" becomes "/x/.Download". An existing
                        // folder for this user there is deleted, and only if that delete succeeds
                        // is the path saved and the download records cleared.
                        if (mSessionUtility.getDownloadPath("").isEmpty()) {
                            val downloadPath = DownloadUtils.getDownloadDir(this)
                            val finalPath = if (downloadPath.contains(".Download")) {
                                downloadPath
                            } else {
                                downloadPath.replace("Download", ".Download")
                            }
                            val userDir = File(finalPath + "/" + mApp.getUserId())
                            if (userDir.exists() && AppUtils.deleteDirectory(userDir)) {
                                mSessionUtility.setDownloadPath(finalPath, "")
                                mSessionUtility.clearDownloads()
                            }
                        } else {
                            // With a saved path, the user folder (the path plus "/<userId>",
                            // unless the path already contains the id) is deleted when it is
                            // larger than the configured maximum.
                            val maxSize = DownloadUtils.getMaxDownloadSize(mSessionUtility)
                            val downloadPath = mSessionUtility.getDownloadPath("")
                            val userId = mApp.getUserId()
                            val userPath =
                                if (!downloadPath.contains(userId)) {
                                    mSessionUtility.getDownloadPath("") + "/" + mApp.getUserId()
                                } else {
                                    downloadPath
                                }
                            val userDir = File(userPath)
                            if (userDir.exists() && AppUtils.getFolderSize(userDir) > maxSize) {
                                AppUtils.deleteDirectory(userDir)
                            }
                        }

                        // Next screen, first match wins. Email-OTP after payment goes to
                        // HomeActivity and clears the buy-now data. Email-OTP from elsewhere goes
                        // to the live-session page. A course URL opens the course screen.
                        // Otherwise, billing when the cart is ready, or HomeActivity unless the
                        // book entity flag is set.
                        if (loginWithEmailOtp && !fromLoginPage && postPayment) {
                            val intent = Intent(this, HomeActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            intent.putExtra("IS_FROM_LOGIN_REGISTER", true)
                            // Tab fallback: goToTab when set, else the course-landing tab when
                            // that is the default, else "STORE" when the store is enabled, else
                            // the app default.
                            val targetTab = if (goToTab.isNullOrEmpty()) {
                                if (mSessionUtility.isCourseLandingDefault()) AppUtils.getCourseLandingTab(this)
                                else if (mSessionUtility.isStoreEnabled()) "STORE" else AppUtils.getDefaultTab(this)
                            } else {
                                goToTab
                            }
                            intent.putExtra("GO_TO_TAB", targetTab)
                            mSessionUtility.setBuyNowData(null)
                            mSessionUtility.setBuyNowObj(null)
                            startActivity(intent)
                            finish()
                        } else if (loginWithEmailOtp && !fromLoginPage) {
                            // Here intent still means the launch intent, because the local val is
                            // declared on the next line. After that line, getIntent() is needed to
                            // reach the launch extras.
                            val isFromCartOrDeepLink = intent.hasExtra("ORDER_ID")
                            val intent = Intent(this, LiveSessionsLandingPageActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.putExtra("ITEM_ID", getIntent().getStringExtra("sourceId"))
                            if (isFromCartOrDeepLink) {
                                intent.putExtra("show_bottom_sheet", true)
                                intent.putExtra("ORDER_ID", getIntent().getStringExtra("ORDER_ID"))
                            } else {
                                intent.putExtra("trigger_registration", true)
                            }
                            startActivity(intent)
                            finish()
                        } else if (courseWebUrl != null) {
                            val intent = AppUtils.getCourseIntent(
                                this
                            )
                            intent.putExtra("COURSE_WEB_URL", courseWebUrl)
                            startActivity(intent)

                        } else {
                            if (cartReady == "true") {
                                val intent = Intent(this, BillingDetailsActivity::class.java)
                                startActivity(intent)
                            } else if (!bookEntityFlag) {
                                val intent = Intent(this, HomeActivity::class.java)
                                intent.addFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                )
                                intent.putExtra("IS_FROM_LOGIN_REGISTER", true)
                                // For ORDER_DETAILS, every launch extra is forwarded to
                                // HomeActivity, and GO_TO_TAB is then set below.
                                if (goToTab.equals("ORDER_DETAILS")) {
                                    val bundle = getIntent().extras!!
                                    intent.putExtras(bundle)
                                }
                                val targetTab = if (goToTab.isNullOrEmpty()) {
                                    if (mSessionUtility.isCourseLandingDefault()) AppUtils.getCourseLandingTab(this)
                                    else if (mSessionUtility.isStoreEnabled()) "STORE" else AppUtils.getDefaultTab(this)
                                } else {
                                    goToTab
                                }
                                intent.putExtra("GO_TO_TAB", targetTab)
                                startActivity(intent)
                            }
                            finish()
                        }
                    }
                }
                is UserProfileState.Failure -> {
                    binding.progressLayout.progressBar.visibility = View.GONE
                }
                is UserProfileState.Loading -> {
                    binding.progressLayout.progressBar.visibility = View.VISIBLE
                }
            }
        }

        // Result of a password, code or social login. Credentials are saved in one of three ways:
        // social login in phone-first orgs as a "google" session, email/password login together
        // with the typed password, and code logins as an "otp" session.
        viewState.loginState?.let { loginState ->
            when (loginState) {
                is LoginState.Success -> {
                    binding.progressLayout.progressBar.visibility = View.GONE
                    val loginModel = Gson().fromJson(loginState.data, LoginModel::class.java)
                    loginModel?.let { model ->
                        mApp.setUserId(model.userId)
                        mApp.setSessionAuthToken(model.authToken)
                        mApp.setUserType(model.userType)
                        mApp.setSpaceId(model.spaceId)
                        AnalyticsTracker.trackLoginSuccess()
                        if (primaryFieldPhone && socialLogin) {
                            mSessionUtility.setLoginType("google")
                            mSessionUtility.saveLoginSession(
                                model.email,
                                "google",
                                model.name,
                                "",
                                model.authToken,
                                model.sessionId
                            )
                            mSessionUtility.setLoginId(model.email)
                            val obj = JSONObject(loginState.data)
                            if (obj.has("downloadedCourses")) {
                                mSessionUtility.setDownloadedCourses(obj.getJSONArray("downloadedCourses").toString())
                            }
                        } else {
                            mSessionUtility.setLoginId(model.email)
                            if (!loginWithPhone && prefillMobile.isNullOrEmpty()) {
                                mSessionUtility.saveLoginCredentials(
                                    model.email,
                                    binding.passwordField.text.toString(),
                                    model.name,
                                    "",
                                    model.authToken,
                                    model.sessionId
                                )
                            } else {
                                mSessionUtility.saveLoginSession(
                                    model.email,
                                    "otp",
                                    model.name,
                                    "",
                                    model.authToken,
                                    model.sessionId
                                )
                            }
                        }
                        // A pending phone verification keeps the user here. The phone-entry layout
                        // is shown, and emailLoginMode and phoneOtpUnverified are set, so with
                        // primaryFieldPhone on, the next Next (boxes hidden) takes the first
                        // branch of onSubmitClicked.
                        if (model.phoneVerificationPending == true) {
                            configureLayoutForMode()
                            emailLoginMode = true
                            phoneOtpUnverified = true
                            mSessionUtility.setPhoneVerified(false)
                        } else {
                            // Otherwise, user data syncs on the IO dispatcher without being
                            // awaited, and AuthEvent.Nothing is sent. The same two steps also end
                            // the unverified-phone update, the single-account and the email-OTP
                            // paths.
                            CoroutineScope(Dispatchers.IO).launch {
                                AppUtils.syncUserData(mSessionUtility.getUserData())
                            }
                            getViewModel().onEvent(AuthEvent.Nothing)
                        }
                    }
                }
                is LoginState.Loading -> {
                    binding.progressLayout.progressBar.visibility = View.VISIBLE
                }
                is LoginState.Failure -> {
                    binding.progressLayout.progressBar.visibility = View.GONE
                    val error = loginState.error
                    // HTTP 403 with errorCode 100 and type "emailOtp" or "google" opens
                    // LoginActivity with the same extras plus a suggestion of that type. The
                    // server message is shown and this screen closes.
                    if (error.code == 403 && error.body?.errorCode == 100 &&
                        (error.body?.type.equals("emailOtp") || error.body?.type.equals("google"))
                    ) {
                        val i = Intent(this, LoginActivity::class.java)
                        i.putExtras(intent.extras ?: Bundle())
                        i.putExtra("is_suggest_login", true)
                        i.putExtra("suggest_type", error.body?.type)
                        startActivity(i)
                        ClickFunction.showLongToast(error.body?.message)
                        finish()
                    } else {
                        ClickFunction.showError(this, error.message)
                    }
                }
            }
        }

        viewState.resetPasswordState?.let { resetState ->
            when (resetState) {
                is ResetPasswordState.Success -> {
                    binding.progressLayout.progressBar.visibility = View.GONE
                    Log.d(tag, "renderViewState: " + resetState.response)
                    // An empty server message is replaced by a localized one naming the typed
                    // email. A dialog is shown unless the activity is finishing, in which case a
                    // toast is shown.
                    if (resetState.response?.message.isNullOrEmpty()) {
                        resetState.response?.message = mApp.getFormattedLocalizedString(
                            R.string.reset_password_success_msg,
                            "reset_password_success_msg",
                            binding.emailField.text.toString().trim()
                        )
                    }
                    if (!isFinishing) {
                        ClickFunction.showAlertDialog(
                            this,
                            mApp.getLocalizedString(R.string.reset_password, "reset_password"),
                            resetState.response?.message
                        )
                    } else {
                        ClickFunction.showToast(resetState.response?.message)
                    }
                }
                is ResetPasswordState.Loading -> {
                    binding.progressLayout.progressBar.visibility = View.VISIBLE
                }
                is ResetPasswordState.Failure -> {
                    Log.d(tag, "renderViewState: " + resetState.error)
                    binding.progressLayout.progressBar.visibility = View.GONE
                    ClickFunction.showError(this, resetState.error?.message)
                }
            }
        }

        viewState.updateUserState?.let { phoneState ->
            if (phoneState is UpdateUserState.Success) {
                binding.progressLayout.progressBar.visibility = View.GONE
                // A phone-first unverified phone outside plain sign-up completes the login.
                // Otherwise this was a phone verification, so the new number is saved locally and
                // the screen closes.
                if (primaryFieldPhone && phoneOtpUnverified && (!signUpMode || singleClickCheckout || socialLogin)) {
                    mSessionUtility.setPhoneVerified(true)
                    CoroutineScope(Dispatchers.IO).launch {
                        AppUtils.syncUserData(mSessionUtility.getUserData())
                    }
                    getViewModel().onEvent(AuthEvent.Nothing)
                    ClickFunction.hideKeyboard(this)
                } else {
                    mSessionUtility.updateUserBooleanField("phoneVerified", true)
                    mSessionUtility.updateUserField(
                        "phone",
                        binding.countryPicker.selectedCountryCodeWithPlus + binding.edtPhoneNumber.text.toString().trim()
                    )
                    ClickFunction.showToast(
                        mApp.getLocalizedString(R.string.phone_verified_successfully, "phone_verified_successfully")
                    )
                    ClickFunction.hideKeyboard(this)
                    finish()
                }
            } else if (phoneState is UpdateUserState.Failure) {
                Log.d(tag, "renderViewState: " + phoneState.error)
                binding.progressLayout.progressBar.visibility = View.GONE
                ClickFunction.showError(this, phoneState.error?.message)
            }
        }

        viewState.phoneOtpState?.let { otpState ->
            when (otpState) {
                is PhoneOtpState.Success -> {
                    binding.progressLayout.progressBar.visibility = View.GONE
                    // status true switches to code entry for the userObj phone and stores the
                    // returned otp in userObj. The phone-code submits replace it with the typed
                    // code before sending.
                    if (otpState.response.status == true) {
                        binding.progressLayout.progressBar.visibility = View.GONE
                        binding.phoneLayout.visibility = View.GONE
                        binding.resendText.visibility = View.GONE
                        binding.emailLayout.visibility = View.GONE
                        binding.nameLayout.visibility = View.GONE
                        binding.passwordLayout.visibility = View.GONE
                        showOtpSentTo(userObj.getString("phone").toString())
                        userObj.put("otp", otpState.response.otp)
                    } else {
                        ClickFunction.showToast(otpState.response.message)
                    }
                }
                is PhoneOtpState.Loading -> {
                    binding.progressLayout.progressBar.visibility = View.VISIBLE
                }
                is PhoneOtpState.Failure -> {
                    Log.d(tag, "renderViewState: " + otpState.error)
                    binding.progressLayout.progressBar.visibility = View.GONE
                    // Timeout 408 is recorded in analytics and shown as a short toast instead of
                    // the error view. The send-OTP, accounts, verify-email and email-OTP request
                    // handlers split errors the same way.
                    if (otpState.error.code == 408) {
                        AnalyticsTracker.trackEvent(AnalyticsTracker.EventNames.otpRequestTimeout)
                        ClickFunction.showToast(otpState.error.message)
                        return
                    }
                    ClickFunction.showError(this, otpState.error.message)
                }
            }
        }

        viewState.sendOtpState?.let { sendOtpState ->
            when (sendOtpState) {
                is SendOtpState.Success -> {
                    binding.progressLayout.progressBar.visibility = View.GONE
                    // The number shown is the carried-over one when present, else picker plus
                    // field.
                    var phone = binding.countryPicker.selectedCountryCodeWithPlus + binding.edtPhoneNumber.text
                    if (!prefillMobile.isNullOrEmpty()) {
                        phone = prefillMobile.toString()
                    }
                    // The resend toast shows only when status is true. status false shows the
                    // server message and stops before the countdown.
                    if (resendRequested && sendOtpState.response.status == true) {
                        ClickFunction.showToast(
                            mApp.getLocalizedString(R.string.otp_sent_successfully_to, "otp_sent_successfully_to") +
                                    " " + phone
                        )
                    }
                    if (sendOtpState.response.status == false) {
                        if (!sendOtpState.response.message.isNullOrEmpty()) {
                            ClickFunction.showToast(sendOtpState.response.message)
                        }
                        return
                    }
                    AnalyticsTracker.trackEvent(AnalyticsTracker.EventNames.otpSent)
                    // Restarts the countdown, which also clears resendRequested, and moves to code
                    // entry.
                    startResendCountdown()
                    binding.titleText.text =
                        mApp.getFormattedLocalizedString(R.string.otp_sent_to, "otp_sent_to", "\n" + phone.trim())
                    binding.phoneLayout.visibility = View.GONE
                    binding.otpView.visibility = View.VISIBLE
                    ClickFunction.hideKeyboardFrom(
                        this, binding.edtPhoneNumber
                    )
                }
                is SendOtpState.Loading -> {
                    binding.progressLayout.progressBar.visibility = View.VISIBLE
                }
                is SendOtpState.Failure -> {
                    Log.d(tag, "renderViewState: " + sendOtpState.error)
                    binding.progressLayout.progressBar.visibility = View.GONE
                    if (sendOtpState.error.code == 408) {
                        AnalyticsTracker.trackEvent(AnalyticsTracker.EventNames.otpRequestTimeout)
                        ClickFunction.showToast(sendOtpState.error.message)
                        return
                    }
                    ClickFunction.showError(this, sendOtpState.error.message)
                }
            }
        }

        viewState.accountsState?.let { accountsState ->
            when (accountsState) {
                is AccountsState.Success -> {
                    binding.progressLayout.progressBar.visibility = View.GONE
                    AnalyticsTracker.trackEvent(AnalyticsTracker.EventNames.accountsChecked)
                    val emails = accountsState.response.emails
                    // More than one email opens the picker. singleAccount true sends a code, or,
                    // for an unverified phone, completes the login instead.
                    if (emails != null && emails.size > 1) {
                        showAccountPicker(emails)
                        return
                    }
                    val singleAccount = accountsState.response.singleAccount
                    if (singleAccount != null && singleAccount) {
                        if (!phoneOtpUnverified) {
                            var phone = prefillMobile
                            if (phone == null) {
                                phone = binding.countryPicker.selectedCountryCodeWithPlus + binding.edtPhoneNumber.text
                            }
                            getViewModel().onEvent(AuthEvent.SendOtp("otp", phone.trim()))
                        } else {
                            CoroutineScope(Dispatchers.IO).launch {
                                AppUtils.syncUserData(mSessionUtility.getUserData())
                            }
                            getViewModel().onEvent(AuthEvent.Nothing)
                        }
                        return
                    }

                    // Reached only when singleAccount is false or null. Null falls back to true,
                    // which skips the multiple-accounts block and reaches the SendOtp below with
                    // the picker number.
                    val isSingleAccount = accountsState.response?.singleAccount ?: true
                    if (!isSingleAccount) {
                        AnalyticsTracker.trackMultipleAccounts()
                        var phone = binding.countryPicker.selectedCountryCodeWithPlus + binding.edtPhoneNumber.text
                        if (!prefillMobile.isNullOrEmpty()) {
                            phone = prefillMobile.toString()
                        }
                        // Sets the flag read by onSubmitClicked, so the next Next sends SendOtp
                        // with the typed email.
                        multipleAccounts = true
                        binding.emailLayout.hint = mApp.getLocalizedString(R.string.enter_email, "enter_email")
                        binding.titleText.text =
                            mApp.getLocalizedString(
                                R.string.multiple_accounts_associated, "multiple_accounts_associated"
                            ) + " " + phone.trim()
                        binding.otpView.visibility = View.GONE
                        binding.resendText.visibility = View.GONE
                        binding.emailLayout.visibility = View.VISIBLE
                        return
                    }
                    AnalyticsTracker.trackEvent(AnalyticsTracker.EventNames.accountsChecked)
                    val phone = binding.countryPicker.selectedCountryCodeWithPlus +
                            binding.edtPhoneNumber.text.toString().trim()
                    getViewModel().onEvent(AuthEvent.SendOtp("otp", phone))
                }
                is AccountsState.Loading -> {
                    binding.progressLayout.progressBar.visibility = View.VISIBLE
                }
                is AccountsState.Failure -> {
                    Log.d(tag, "renderViewState: " + accountsState.error)
                    binding.progressLayout.progressBar.visibility = View.GONE
                    if (accountsState.error.code == 408) {
                        AnalyticsTracker.trackEvent(AnalyticsTracker.EventNames.otpRequestTimeout)
                        ClickFunction.showToast(accountsState.error.message)
                        return
                    }
                    ClickFunction.showError(this, accountsState.error.message)
                }
            }
        }

        viewState.verifyEmailState?.let { emailState ->
            when (emailState) {
                is VerifyEmailState.Success -> {
                    binding.progressLayout.progressBar.visibility = View.GONE
                    AnalyticsTracker.trackEvent(AnalyticsTracker.EventNames.emailVerified)
                    // The verified address is saved as the user email and the flag updated before
                    // the screen closes.
                    mSessionUtility.updateUserBooleanField("emailVerified", true)
                    mSessionUtility.setUserEmail(binding.emailField.text.toString().trim())
                    ClickFunction.showToast(
                        mApp.getLocalizedString(R.string.email_verified_successfully, "email_verified_successfully")
                    )
                    ClickFunction.hideKeyboard(this)
                    finish()
                }
                is VerifyEmailState.Loading -> {
                    binding.progressLayout.progressBar.visibility = View.VISIBLE
                }
                is VerifyEmailState.Failure -> {
                    Log.d(tag, "renderViewState: " + emailState.error)
                    binding.progressLayout.progressBar.visibility = View.GONE
                    if (emailState.error.code == 408) {
                        AnalyticsTracker.trackEvent(AnalyticsTracker.EventNames.otpRequestTimeout)
                        ClickFunction.showToast(emailState.error.message)
                        return
                    }
                    ClickFunction.showError(this, emailState.error.message)
                }
            }
        }

        viewState.emailOtpRequestState?.let { otpRequestState ->
            when (otpRequestState) {
                is EmailOtpRequestState.Success -> {
                    // The email code was sent: the email form is replaced by focused code boxes
                    // titled with the typed address.
                    binding.progressLayout.progressBar.visibility = View.GONE
                    AnalyticsTracker.trackEvent(AnalyticsTracker.EventNames.emailOtpSent)
                    binding.resendText.visibility = View.GONE
                    binding.emailLayout.visibility = View.GONE
                    binding.otpView.visibility = View.VISIBLE
                    binding.otpView.requestFocus()
                    ClickFunction.showKeyboard(binding.otpView, this)
                    binding.titleText.text = mApp.getFormattedLocalizedString(
                        R.string.otp_sent_to,
                        "otp_sent_to",
                        "\n" + binding.emailField.text.toString().trim()
                    )
                }
                is EmailOtpRequestState.Loading -> {
                    binding.progressLayout.progressBar.visibility = View.VISIBLE
                }
                is EmailOtpRequestState.Failure -> {
                    Log.d(tag, "renderViewState: " + otpRequestState.error)
                    binding.progressLayout.progressBar.visibility = View.GONE
                    if (otpRequestState.error.code == 408) {
                        AnalyticsTracker.trackEvent(AnalyticsTracker.EventNames.otpRequestTimeout)
                        ClickFunction.showToast(otpRequestState.error.message)
                        return
                    }
                    ClickFunction.showError(this, otpRequestState.error.message)
                }
            }
        }

        viewState.signUpState?.let { signUpState ->
            when (signUpState) {
                is SignUpState.Success -> {
                    binding.progressLayout.progressBar.visibility = View.GONE
                    if (!this.isFinishing) {
                        val obj = JSONObject(signUpState.data)
                        // A JSON "response" of true shows five code boxes, sized to match
                        // validateOtp("email"). The title uses the stored address in email-first
                        // flows and the typed one otherwise. A false or missing response shows the
                        // server message, or a generic one.
                        if (obj.optBoolean("response")) {
                            binding.otpView.setItemCount(5)
                            binding.otpView.setItemWidth(ClickFunction.dpToPx(55))
                            binding.otpView.setItemSpacing(ClickFunction.dpToPx(12))
                            binding.otpView.visibility = View.VISIBLE
                            binding.otpView.requestFocus()
                            ClickFunction.showKeyboard(binding.otpView, this)
                            val email: String
                            if (!primaryField.isNullOrEmpty() && primaryField == "email") {
                                email = userObj.getString("email").toString()
                                    .replace(mSessionUtility.getOrgId() + "-", "")
                                binding.phoneLayout.visibility = View.GONE
                            } else {
                                binding.emailLayout.visibility = View.GONE
                                binding.nameLayout.visibility = View.GONE
                                email = binding.emailField.text.toString().trim()
                            }
                            binding.titleText.text =
                                mApp.getFormattedLocalizedString(R.string.otp_sent_to, "otp_sent_to", "\n" + email)

                            // Checked before startResendCountdown, which resets resendRequested.
                            if (resendRequested) {
                                ClickFunction.showToast(
                                    mApp.getLocalizedString(
                                        R.string.otp_sent_successfully_to, "otp_sent_successfully_to"
                                    ) + " " + email
                                )
                            }
                            startResendCountdown()
                        } else {
                            ClickFunction.showToast(
                                obj.optString(
                                    "message",
                                    mApp.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong")
                                )
                            )
                        }
                    }
                }
                is SignUpState.Failure -> {
                    binding.progressLayout.progressBar.visibility = View.GONE
                    ClickFunction.showError(this, signUpState.error?.message)
                }
                is SignUpState.Loading -> {
                    binding.progressLayout.progressBar.visibility = View.VISIBLE
                }
            }
        }

        viewState.emailOtpLoginState?.let { loginResultState ->
            when (loginResultState) {
                is EmailOtpLoginState.Success -> {
                    binding.progressLayout.progressBar.visibility = View.GONE
                    ClickFunction.hideKeyboard(this)
                    if (!this.isFinishing) {
                        if (loginResultState.result.success == true) {
                            mSessionUtility.saveUserId(loginResultState.result.userId)
                            mApp.setSessionAuthToken(loginResultState.result.authToken)
                            mApp.setUserType(loginResultState.result.userType)
                            mApp.setSpaceId(loginResultState.result.spaceId)
                            // The login id is the stored email in email-first flows, and the
                            // "<orgId>-" prefixed typed email otherwise.
                            val mobileNumberOrEmail = if (primaryField == "email") {
                                userObj.getString("email").toString()
                            } else {
                                mSessionUtility.getOrgId() + '-' + binding.emailField.text.toString().trim()
                            }
                            mSessionUtility.setLoginId(mobileNumberOrEmail)
                            mSessionUtility.setLoginType("emailOtp")
                            mSessionUtility.saveLoginSession(
                                mobileNumberOrEmail,
                                "email_otp",
                                "",
                                "",
                                loginResultState.result.authToken,
                                loginResultState.result.sessionId
                            )
                            // Checkout then sends userObj as a profile update; other flows sync
                            // and send AuthEvent.Nothing.
                            if (singleClickCheckout) {
                                getViewModel().onEvent(
                                    AuthEvent.SignUpData(mApp.getUserId(), userObj.toString())
                                )
                            } else {
                                CoroutineScope(Dispatchers.IO).launch {
                                    AppUtils.syncUserData(mSessionUtility.getUserData())
                                }
                                getViewModel().onEvent(AuthEvent.Nothing)
                            }
                        } else {
                            ClickFunction.showLongToast(
                                mApp.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong")
                            )
                        }
                    } else {
                        ClickFunction.showLongToast(
                            mApp.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong")
                        )
                    }
                }
                is EmailOtpLoginState.Loading -> {
                    binding.progressLayout.progressBar.visibility = View.VISIBLE
                }
                is EmailOtpLoginState.Failure -> {
                    binding.progressLayout.progressBar.visibility = View.GONE
                    ClickFunction.showError(this, loginResultState.error?.message)
                }
            }
        }

        viewState.signUpParamsState?.let { signUpParamsState ->
            when (signUpParamsState) {
                is SignUpParamsState.Success -> {
                    // Social sign-ups in phone-first orgs then sign in with the Google id token
                    // and auth code kept in userObj. Other sign-ups sign in with the stored email
                    // and password, and an empty response sends nothing.
                    if (primaryFieldPhone && socialLogin) {
                        getViewModel().onEvent(
                            AuthEvent.Google(
                                "google",
                                null,
                                null,
                                userObj.getString("googleIdToken").toString(),
                                userObj.getString("authCode").toString()
                            )
                        )
                    } else if (!signUpParamsState.data.isNullOrEmpty()) {
                        getViewModel().onEvent(
                            AuthEvent.EmailLogin(
                                userObj.getString("email").toString(),
                                userObj.getString("password").toString()
                            )
                        )
                    }
                }
                is SignUpParamsState.Loading -> {
                    binding.progressLayout.progressBar.visibility = View.VISIBLE
                }
                is SignUpParamsState.Failure -> {
                    binding.progressLayout.progressBar.visibility = View.GONE
                    val message = signUpParamsState.error.message
                    ClickFunction.showToast(
                        if (!message.isNullOrEmpty()) message
                        else mApp.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong")
                    )
                }
            }
        }
    }

    /**
     * Renders the Compose account chooser. Picking an email sends a code request for the current
     * number and that email. The composition is disposed together with the view tree's lifecycle.
     */
    private fun showEmailChooser(accounts: List<String>) {
        val onEmailSelected: (String) -> Unit = { newEmail ->
            sendOtpRequest(prefillMobile ?: (binding.countryPicker.selectedCountryCodeWithPlus + binding.edtPhoneNumber.text), newEmail)
            Log.d("EMAIL SCREEN SUBMIT CLICKED", newEmail)
        }
        binding.composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        binding.composeView.setContent {
            EmailPhoneLoginActivityChooser(
                onOkClicked = onEmailSelected, emails = accounts
            )
        }
    }

    /**
     * Hides the regular form behind the chooser.
     */
    private fun showAccountPicker(accounts: List<String>) {
        binding.contentLayout.visibility = View.GONE
        binding.composeView.visibility = View.VISIBLE
        showEmailChooser(accounts)
    }

    /**
     * Confirmation before a reset. OK sends ResetPassword with the org-prefixed email when a
     * network is available, else shows a toast. By contrast, requestPasswordResetEmail sends
     * ForgotPassword with the email as given.
     */
    private fun showResetPasswordDialog() {
        MaterialAlertDialogBuilder(this).setTitle(mApp.getLocalizedString(R.string.reset_password, "reset_password"))
            .setMessage(mApp.getLocalizedString(R.string.resetpasswordconfmsg, "resetpasswordconfmsg"))
            .setCancelable(true)
            .setPositiveButton(mApp.getLocalizedString(us.zoom.core.R.string.ok, "ok")) { _, _ ->
                if (AppUtils.isNetworkAvailable(this)) {
                    val fullEmail = mSessionUtility.getOrgId() + '-' + binding.emailField.text.toString().trim()
                    getViewModel().onEvent(AuthEvent.ResetPassword(fullEmail))
                } else {
                    ClickFunction.showToast(
                        mApp.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2")
                    )
                }
            }.show()
    }

    override fun onBackPressed() {

        // Analytics record the back press only when it did not come from skip, with one event
        // chosen in priority order: phone login, verify email, verify phone.
        if (!backClicked) {
            if (loginWithPhone) {
                AnalyticsTracker.trackEvent(AnalyticsTracker.EventNames.loginPhoneBackPressed)
            } else if (verifyEmailMode) {
                AnalyticsTracker.trackEvent(AnalyticsTracker.EventNames.verifyEmailBackPressed)
            } else if (verifyPhoneMode) {
                AnalyticsTracker.trackEvent(AnalyticsTracker.EventNames.verifyPhoneBackPressed)
            }
        }
        ClickFunction.hideKeyboard(this)
        // The keyboard is hidden even when backBlocked stops the navigation.
        if (backBlocked) return
        super.onBackPressed()
    }

    /**
     * Starts a 30-second countdown that ticks each second, and clears resendRequested. While it
     * runs, the text shows the remaining seconds in white. When it ends, the text becomes the bold
     * resend_code string that the click handler matches.
     */
    private fun startResendCountdown() {
        resendRequested = false
        binding.resendText.visibility = View.VISIBLE
        binding.resendText.typeface = Typeface.DEFAULT
        binding.resendText.setTextColor(getColor(com.paytm.pgsdk.R.color.white))
        resendTimer = object : CountDownTimer(30_000, 1_000) {
            override fun onTick(millisUntilFinished: Long) {
                val seconds = millisUntilFinished / 1_000
                binding.resendText.text = mApp.getFormattedLocalizedString(
                    R.string.resend_code_in_sec, "resend_code_in_sec", ClickFunction.formatSeconds(seconds.toInt())
                )
            }

            override fun onFinish() {
                cancelResendTimer()
                binding.resendText.text = mApp.getLocalizedString(R.string.resend_code, "resend_code")
                binding.resendText.typeface = Typeface.DEFAULT_BOLD
                binding.resendText.setTextColor(getColor(R.color.colorPrimary))
            }
        }
        resendTimer?.start()

    }

    /**
     * Also called from onFinish to drop the finished timer.
     */
    private fun cancelResendTimer() {
        resendTimer?.cancel()
        resendTimer = null
    }

    /**
     * Used by verify-email mode to send ForgotPassword with the unprefixed email.
     */
    fun requestPasswordResetEmail(email: String) {
        getViewModel().onEvent(AuthEvent.ForgotPassword(email))
    }

    /**
     * Trims the number before sending the code check.
     */
    private fun verifyOtpCode(phoneNumber: String, otp: String) {
        getViewModel().onEvent(
            AuthEvent.VerifyOtp(phoneNumber.trim(), "YOUR_OTP_APP_ID", otp)
        )
    }

    /**
     * Cancels the countdown so its callbacks stop updating the views of a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancelResendTimer()
    }
}
