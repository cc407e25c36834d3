/*
 * Holds the input of each sign-in screen action as an immutable data class. AuthViewModel.onEvent
 * matches each subclass to one backend call and one field of AuthViewState. The phone paths differ
 * by what the code is for: PhoneOtp sends a validation or sign-up code, SendOtp sends a sign-in
 * code, and VerifyOtp checks it. The object Nothing is nested here, so other code writes
 * AuthEvent.Nothing and keeps it apart from Kotlin's built-in Nothing type.
 */
package auth

/** What the sign-in screen asks of [AuthViewModel]. */
sealed class AuthEvent {
    /** Email (or alternate login id) and password sign-in. */
    data class EmailLogin(val email: String, val password: String) : AuthEvent()

    /**
     * A code to the phone: with [validate], after looking up the accounts that use it; else for
     * sign-up or for the signed-in user's number.
     */
    data class PhoneOtp(
        val phone: String,
        val appId: String,
        val validate: Boolean,
        val resend: Boolean,
        val email: String? = null,
        val password: String? = null,
    ) : AuthEvent()

    /** A sign-in code to the phone's account (the one with [email] when several share it). */
    data class SendOtp(val group: String, val phone: String, val email: String? = null) : AuthEvent()

    /** Checks the phone's sign-in code and signs in. */
    data class VerifyOtp(val phone: String, val appId: String, val otp: String) : AuthEvent()

    /** Creates the account described by the JSON [user]. */
    data class SignUpParams(val user: String) : AuthEvent()

    /** Stores the fields of the JSON [userData] in the user's profile. */
    data class SignUpData(val userId: String, val userData: String) : AuthEvent()

    /** A code to the email, for sign-up or sign-in ([type]). */
    data class SignUp(
        val email: String,
        val type: String,
        val name: String,
        val clientIp: String,
        val userData: String,
    ) : AuthEvent() {
        /**
         * For callers with no address to send: clientIp is passed as an empty string.
         */
        constructor(email: String, type: String, name: String, userData: String) :
                this(email, type, name, "", userData)
    }

    /** Checks the email's code and signs in. */
    data class EmailOtp(
        val email: String,
        val code: String,
        val user: String? = null,
        val flowType: String? = null,
    ) : AuthEvent()

    /** A verification code to the email the signed-in user gives. */
    data class ForgotPassword(val email: String) : AuthEvent()

    /** Checks the email verification code. */
    data class OtpSubmit(val code: String) : AuthEvent()

    /** Sends the password reset to the email's account. */
    data class ResetPassword(val email: String) : AuthEvent()

    /** Sign-in with a Google or Facebook token. */
    data class Google(
        val group: String,
        val userId: String?,
        val accessToken: String?,
        val idToken: String?,
        val authCode: String?,
    ) : AuthEvent()

    /** Signed in: loads the user's profile. */
    object Nothing : AuthEvent()
}
