package auth

import app.reader.api.ApiError

/** One answer for the sign-in screen: only the state of the request that changed is set. */
data class AuthViewState(
    val loginState: LoginState? = null,
    val userProfileState: UserProfileState? = null,
    val resetPasswordState: ResetPasswordState? = null,
    val updateUserState: UpdateUserState? = null,
    val phoneOtpState: PhoneOtpState? = null,
    val sendOtpState: SendOtpState? = null,
    val accountsState: AccountsState? = null,
    val verifyEmailState: VerifyEmailState? = null,
    val emailOtpRequestState: EmailOtpRequestState? = null,
    val signUpState: SignUpState? = null,
    val emailOtpLoginState: EmailOtpLoginState? = null,
    val signUpParamsState: SignUpParamsState? = null,
)

/** Sign-in; [Success.data] is the raw reply. */
sealed class LoginState {
    object Loading : LoginState()
    data class Success(val data: String) : LoginState()
    data class Failure(val error: ApiError) : LoginState()
}

/** The signed-in user's profile; [Success.data] is the raw user object. */
sealed class UserProfileState {
    object Loading : UserProfileState()
    data class Success(val data: String) : UserProfileState()
    data class Failure(val error: ApiError) : UserProfileState()
}

sealed class ResetPasswordState {
    object Loading : ResetPasswordState()
    data class Success(val response: ResetPasswordResponse?) : ResetPasswordState()
    data class Failure(val error: ApiError?) : ResetPasswordState()
}

sealed class UpdateUserState {
    object Success : UpdateUserState()
    data class Failure(val error: ApiError?) : UpdateUserState()
}

/** A sign-up or verification code sent to the phone. */
sealed class PhoneOtpState {
    object Loading : PhoneOtpState()
    data class Success(val response: StatusResponse) : PhoneOtpState()
    data class Failure(val error: ApiError) : PhoneOtpState()
}

/** A sign-in code sent to the phone's account. */
sealed class SendOtpState {
    object Loading : SendOtpState()
    data class Success(val response: StatusResponse) : SendOtpState()
    data class Failure(val error: ApiError) : SendOtpState()
}

/** The accounts that use a phone number. */
sealed class AccountsState {
    object Loading : AccountsState()
    data class Success(val response: StatusResponse) : AccountsState()
    data class Failure(val error: ApiError) : AccountsState()
}

/** The email verification code checked. */
sealed class VerifyEmailState {
    object Loading : VerifyEmailState()
    object Success : VerifyEmailState()
    data class Failure(val error: ApiError) : VerifyEmailState()
}

/** The email verification code sent. */
sealed class EmailOtpRequestState {
    object Loading : EmailOtpRequestState()
    object Success : EmailOtpRequestState()
    data class Failure(val error: ApiError) : EmailOtpRequestState()
}

/** A sign-up or sign-in code sent to the email; [Success.data] is the raw reply. */
sealed class SignUpState {
    object Loading : SignUpState()
    data class Success(val data: String) : SignUpState()
    data class Failure(val error: ApiError?) : SignUpState()
}

/** The email code checked and the user signed in. */
sealed class EmailOtpLoginState {
    object Loading : EmailOtpLoginState()
    data class Success(val result: VerifyEmailOtpResponse) : EmailOtpLoginState()
    data class Failure(val error: ApiError?) : EmailOtpLoginState()
}

/** The account created; [Success.data] is the raw reply. */
sealed class SignUpParamsState {
    object Loading : SignUpParamsState()
    data class Success(val data: String?) : SignUpParamsState()
    data class Failure(val error: ApiError) : SignUpParamsState()
}
