package auth

import com.google.gson.JsonObject

/**
 * The backend's sign-in reply, as the sign-in screen reads it. [authToken] is the token the app
 * sends afterwards; [phoneVerificationPending] asks for the phone to be verified first.
 */
data class LoginModel(
    val userId: String? = null,
    val authToken: String? = null,
    val sessionId: String? = null,
    val userType: String? = null,
    val spaceId: String? = null,
    val email: String? = null,
    val name: String? = null,
    val phoneVerificationPending: Boolean? = null,
)

/**
 * Reply of the OTP paths: [status] and [message]; the phone check lists the accounts that use
 * the number ([singleAccount], [emails]); a validated sign-in code also carries the session, with
 * the fields of [LoginModel] and the organisation's settings.
 */
data class StatusResponse(
    val status: Boolean? = null,
    val message: String? = null,
    val otp: String? = null,
    val singleAccount: Boolean? = null,
    val emails: List<String>? = null,
    val userId: String? = null,
    val authToken: String? = null,
    val sessionId: String? = null,
    val userType: String? = null,
    val spaceId: String? = null,
    val email: String? = null,
    val name: String? = null,
    val phoneVerificationPending: Boolean? = null,
    val orgSettings: JsonObject? = null,
)

/** Reply of the password reset request. */
data class ResetPasswordResponse(
    val status: Boolean? = null,
    var message: String? = null,
)

/** Reply of the email OTP check: the new session when [success]. */
data class VerifyEmailOtpResponse(
    val success: Boolean? = null,
    val userId: String? = null,
    val authToken: String? = null,
    val sessionId: String? = null,
    val userType: String? = null,
    val spaceId: String? = null,
    val orgSettings: JsonObject? = null,
)
