/*
 * Turns each AuthEvent into one ReaderApi call through the private call helper. call first
 * publishes a Loading value, then one result value, each in a fresh AuthViewState. Each state sets
 * only the field of its own flow and leaves the others unset. Sign-in replies pass through
 * loggedIn or saveOrgSettings, which store orgSettings in UserSession2 before the success state is
 * published. Most requests also carry the campaign parameters saved in the session, read at
 * request time by utm.
 */
package auth

import androidx.lifecycle.viewModelScope
import app.assessment.UserSession2
import app.reader.api.ApiClient
import app.reader.api.ApiError
import app.reader.api.NetworkResult
import app.reader.api.ReaderApi
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.mvi.BaseMviViewModel
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.witbox.courses.R
import java.io.IOException
import java.net.SocketTimeoutException
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Sign-in, sign-up and verification for the sign-in screen: each event becomes one backend call,
 * answered with a Loading state and then its Success or Failure. Every sign-in reply also stores
 * the organisation's settings it carries.
 */
class AuthViewModel : BaseMviViewModel<AuthViewState, AuthEvent>() {

    /**
     * Looked up on every access instead of held, so the view model keeps no reference to the
     * application object.
     */
    private val app: ApplicationLevel
        get() = ApplicationLevel.getInstance()

    /**
     * Fetched again on each use instead of being cached in a field.
     */
    private val session: UserSession2
        get() = UserSession2.get(app)

    override fun onEvent(event: AuthEvent) {
        when (event) {
            is AuthEvent.EmailLogin -> call(
                AuthViewState(loginState = LoginState.Loading),
                {
                    // The four campaign values go as empty strings when the session has none. A
                    // 2xx reply without a body reaches loggedIn as "{}", so it still yields
                    // LoginState.Success.
                    it.login(
                        email = event.email, password = event.password, utmSource = utm("utm_source"),
                        utmMedium = utm("utm_medium"), utmContent = utm("utm_content"),
                        utmCampaign = utm("utm_campaign")
                    )
                },
                { AuthViewState(loginState = LoginState.Failure(it)) },
                { body -> loggedIn(body ?: "{}") }
            )

            is AuthEvent.Google -> call(
                AuthViewState(loginState = LoginState.Loading),
                {
                    // The reply is handed to loggedIn unchanged, so its orgSettings are stored
                    // just as for an email sign-in.
                    it.socialLogin(
                        group = event.group, idToken = event.idToken, authCode = event.authCode,
                        userId = event.userId, accessToken = event.accessToken,
                        utmSource = utm("utm_source"), utmMedium = utm("utm_medium"),
                        utmContent = utm("utm_content"), utmCampaign = utm("utm_campaign")
                    )
                },
                { AuthViewState(loginState = LoginState.Failure(it)) },
                { body -> loggedIn(body) }
            )

            is AuthEvent.PhoneOtp -> if (event.validate) {
                // With validate true, the result goes to accountsState, listing the accounts that
                // use the number. With validate false, a plain code is sent and reported through
                // phoneOtpState.
                call(
                    AuthViewState(accountsState = AccountsState.Loading),
                    {
                        it.sendUserValidationOtp(
                            event.phone, event.appId, event.resend, utm("utm_source"),
                            utm("utm_medium"), utm("utm_content"), utm("utm_campaign")
                        )
                    },
                    { AuthViewState(accountsState = AccountsState.Failure(it)) },
                    { AuthViewState(accountsState = AccountsState.Success(it)) }
                )
            } else {
                call(
                    AuthViewState(phoneOtpState = PhoneOtpState.Loading),
                    {
                        // email and password are sent only when the event carried them; both
                        // default to null.
                        it.sendOTPPhone(
                            phone = event.phone, token = event.appId, email = event.email,
                            password = event.password
                        )
                    },
                    { AuthViewState(phoneOtpState = PhoneOtpState.Failure(it)) },
                    { AuthViewState(phoneOtpState = PhoneOtpState.Success(it)) }
                )
            }

            is AuthEvent.SendOtp -> call(
                AuthViewState(sendOtpState = SendOtpState.Loading),
                {
                    it.loginPhone(
                        group = event.group, phone = event.phone, email = event.email,
                        utmSource = utm("utm_source"), utmMedium = utm("utm_medium"),
                        utmContent = utm("utm_content"), utmCampaign = utm("utm_campaign")
                    )
                },
                { AuthViewState(sendOtpState = SendOtpState.Failure(it)) },
                { body ->
                    val response = Gson().fromJson(body, StatusResponse::class.java) ?: StatusResponse()
                    // Gson returns null for an empty body, which becomes an empty StatusResponse,
                    // so the screen still gets Success.
                    AuthViewState(sendOtpState = SendOtpState.Success(response))
                }
            )

            is AuthEvent.VerifyOtp -> call(
                AuthViewState(loginState = LoginState.Loading),
                {
                    // The typed reply is turned back into JSON so loggedIn can read orgSettings
                    // the same way as for the other sign-ins.
                    it.validateLoginOtp(
                        event.phone, event.appId, event.otp, utm("utm_source"), utm("utm_medium"),
                        utm("utm_content"), utm("utm_campaign")
                    )
                },
                { AuthViewState(loginState = LoginState.Failure(it)) },
                { response -> loggedIn(Gson().toJson(response)) }
            )

            is AuthEvent.SignUpParams -> call(
                AuthViewState(signUpParamsState = SignUpParamsState.Loading),
                { it.signUp(user = event.user) },
                { AuthViewState(signUpParamsState = SignUpParamsState.Failure(it)) },
                { AuthViewState(signUpParamsState = SignUpParamsState.Success(it)) }
            )

            is AuthEvent.SignUpData -> call(
                AuthViewState(),
                { it.updateUserProfile(event.userId, event.userData) },
                { AuthViewState(updateUserState = UpdateUserState.Failure(it)) },
                { _: Void? -> AuthViewState(updateUserState = UpdateUserState.Success) }
            )

            is AuthEvent.SignUp -> call(
                AuthViewState(signUpState = SignUpState.Loading),
                {
                    // clientIp is empty when the event was made with the four-argument
                    // constructor.
                    it.signUpWithEmailOtp(
                        email = event.email, type = event.type, name = event.name,
                        clientIp = event.clientIp, userData = event.userData
                    )
                },
                { AuthViewState(signUpState = SignUpState.Failure(it)) },
                { AuthViewState(signUpState = SignUpState.Success(it)) }
            )

            is AuthEvent.EmailOtp -> call(
                AuthViewState(emailOtpLoginState = EmailOtpLoginState.Loading),
                {
                    it.verifyOTPForEmailSignUp(
                        email = event.email, code = event.code, user = event.user,
                        flowType = event.flowType
                    )
                },
                { AuthViewState(emailOtpLoginState = EmailOtpLoginState.Failure(it)) },
                { result ->
                    saveOrgSettings(result.orgSettings)
                    // The settings are stored before the success state is published, so screens
                    // reacting to it already see them.
                    AuthViewState(emailOtpLoginState = EmailOtpLoginState.Success(result))
                }
            )

            is AuthEvent.ForgotPassword -> call(
                AuthViewState(emailOtpRequestState = EmailOtpRequestState.Loading),
                { it.sendVerificationEmail(event.email) },
                { AuthViewState(emailOtpRequestState = EmailOtpRequestState.Failure(it)) },
                { AuthViewState(emailOtpRequestState = EmailOtpRequestState.Success) }
            )

            is AuthEvent.OtpSubmit -> call(
                AuthViewState(verifyEmailState = VerifyEmailState.Loading),
                { it.verifyEmailCode(event.code) },
                { AuthViewState(verifyEmailState = VerifyEmailState.Failure(it)) },
                { AuthViewState(verifyEmailState = VerifyEmailState.Success) }
            )

            is AuthEvent.ResetPassword -> call(
                AuthViewState(resetPasswordState = ResetPasswordState.Loading),
                { it.resetPassword(event.email) },
                { AuthViewState(resetPasswordState = ResetPasswordState.Failure(it)) },
                { AuthViewState(resetPasswordState = ResetPasswordState.Success(it)) }
            )

            is AuthEvent.Nothing -> call(
                AuthViewState(userProfileState = UserProfileState.Loading),
                { it.getUserById() },
                { AuthViewState(userProfileState = UserProfileState.Failure(it)) },
                { AuthViewState(userProfileState = UserProfileState.Success(it)) }
            )
        }
    }

    /** Shows [loading], makes the call, then shows what [failure] or [success] makes of its answer. */
    private fun <T> call(
        loading: AuthViewState,
        request: suspend (ReaderApi) -> NetworkResult<T, ApiError>,
        failure: (ApiError) -> AuthViewState,
        success: (T) -> AuthViewState,
    ) {
        // Set synchronously, before the coroutine starts, so the loading value is observed first.
        // For SignUpData it is an empty AuthViewState, so no loading is shown.
        state.value = loading
        viewModelScope.launch {
            state.value = try {
                // A new ReaderApi is created from primary() for each request, so the current base
                // URL and session apply.
                when (val result = request(ApiClient.primary().create(ReaderApi::class.java))) {
                    is NetworkResult.Success -> success(result.body)
                    is NetworkResult.ApiError -> failure(ApiError(result.code, result.body?.message, result.body))
                }
            } catch (e: SocketTimeoutException) {
                // A timeout gets code 408 and the generic error text; any other transport failure
                // gets code 0 and the no-connection text.
                failure(ApiError(408, app.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong")))
            } catch (e: IOException) {
                failure(ApiError(0, app.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2")))
            }
        }
    }

    /** A sign-in reply: keeps the organisation's settings it carries and passes it on. */
    private fun loggedIn(body: String): AuthViewState {
        // optJSONObject gives null when the key is missing or its value is not an object, so
        // replies without settings leave the stored ones in place.
        val settings = JSONObject(body).optJSONObject("orgSettings")
        if (settings != null) {
            session.saveOrgSettings(settings.toString())
        }
        // The whole reply string is passed on, and the screen reads the session fields from it.
        return AuthViewState(loginState = LoginState.Success(body))
    }

    private fun saveOrgSettings(settings: JsonObject?) {
        // A null value keeps the settings stored earlier.
        if (settings != null) {
            session.saveOrgSettings(settings.toString())
        }
    }

    /** A campaign parameter saved with the session ("utm_source", ...); empty when none. */
    private fun utm(key: String): String {
        val params = session.getUtmParams()
        // optString returns "" for a missing key: with saved params {"utm_source":"ads"},
        // utm("utm_medium") gives "".
        return if (params.isEmpty()) "" else JSONObject(params).optString(key)
    }
}
