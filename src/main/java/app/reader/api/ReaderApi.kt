/*
 * Declares the Retrofit endpoints the reader app calls for sign-up, login and OTP checks, profile
 * and membership data, catalog and search, coupons and reviews, live sessions and a few utility
 * lookups. A Retrofit instance turns each annotated method into an HTTP request; the interface
 * itself holds no state. Suspend methods return NetworkResult<T, ApiError> and run inside the
 * caller's coroutine. Methods returning Call must be executed or enqueued by the caller. Default
 * arguments such as deviceId, model and osversion are evaluated on each call that omits them, not
 * once.
 */
package app.reader.api

import app.assessment.AppUtils
import auth.ResetPasswordResponse
import auth.StatusResponse
import auth.VerifyEmailOtpResponse
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.entities.MembershipCourseResponse
import com.galridex.reader.entities.MembershipModel
import com.galridex.reader.models.ContinueWatchingResponse
import com.galridex.reader.models.DownloadLiveClassNotesResponse
import com.galridex.reader.models.HomeFeedResponse
import com.galridex.reader.models.IPInfo
import com.galridex.reader.models.LibraryFilterModel
import com.galridex.reader.models.LiveClassResponse
import com.galridex.reader.models.LiveSessionModel
import com.galridex.reader.models.LiveSessionsListResponse
import com.galridex.reader.models.SceneCommunityResponse
import com.galridex.reader.models.SubFilterResponse
import com.galridex.reader.models.UpdateTimeResponse
import com.galridex.reader.models.ZoomMeetingResponse
import requests.LiveSessionsRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import search.SearchSuggestionsResponse

/**
 * Reader app specific api calling
 * **/
interface ReaderApi {
    // ── Lifecycle / auth ──────────────────────────────────────────────────────

    @FormUrlEncoded
    @POST("v2/signup/mobile/sendotp")
    suspend fun sendOTPPhone(
        @Query("phone") phone: String? = null,
        @Query("token") token: String? = null,
        @Query("email") email: String? = null,
        @Field("password") password: String? = null,
        @Query("country") country: String? = null
    ): NetworkResult<StatusResponse, ApiError>

    /**
     * Form-encoded POST: the user string goes in the body while SendEmail and deviceId go in the
     * URL; an omitted sendEmail sends "SendEmail=true".
     */
    @FormUrlEncoded
    @POST("users") //POST /users
    suspend fun signUp(@Field("user") user: String,
                           @Query("SendEmail") sendEmail: Boolean = true,
                           @Query("deviceId") deviceId: String = AppUtils.getDeviceId(ApplicationLevel.getInstance())): NetworkResult<String, ApiError>

    /**
     * resend is nullable; a null value leaves it out of the query, and true or false is sent as
     * text. Every other argument is required, including all four utm values.
     */
    @GET("webhook/user/validate/send/otp")
    suspend fun sendUserValidationOtp(@Query("phone") phone: String,
                              @Query("token") token: String,
                              @Query("resend") resend: Boolean?,
                              @Query("utm_source") utmSource: String,
                              @Query("utm_medium") utmMedium: String,
                              @Query("utm_content") utmContent: String,
                              @Query("utm_campaign") utmCampaign: String
    ): NetworkResult<StatusResponse, ApiError>

    /**
     * Sends the OTP and the tracking values only as query parameters on a POST with no request
     * body.
     */
    @POST("webhook/login/otp/validate")
    suspend fun validateLoginOtp(@Query("phone") phone: String,
                             @Query("token") token: String,
                             @Query("otp") otp: String,
                             @Query("utm_source") utmSource: String,
                             @Query("utm_medium") utmMedium: String,
                             @Query("utm_content") utmContent: String,
                             @Query("utm_campaign") utmCampaign: String
    ): NetworkResult<StatusResponse, ApiError>

    /**
     * clientIp is the only required argument; any other argument passed as null, including a null
     * osversion default, is left out of the URL. Returns the raw response text, not a typed model.
     */
    @POST("users/sendEmailOtp")
    suspend fun signUpWithEmailOtp(
        @Query("email") email: String? = null,
        @Query("type") type: String? = null,
        @Query("name") name: String? = null,
        @Query("clientIP") clientIp: String,
        @Query("userData") userData: String? = null,
        @Query("app") app: String = "android",
        @Query("deviceId") deviceId: String = AppUtils.getDeviceId(ApplicationLevel.getInstance()),
        @Query("model") model: String = ApplicationLevel.getInstance().getDeviceName(),
        @Query("osversion") osversion: String? = ApplicationLevel.getInstance().getOsVersion()
    ): NetworkResult<String, ApiError>

    /**
     * The code is passed as a query parameter; the result is a StatusResponse.
     */
    @POST("users/emailVerify/verifyCode")
    suspend fun verifyEmailCode(@Query("code") code: String): NetworkResult<StatusResponse, ApiError>

    /**
     * Only the email address is sent, as a query parameter.
     */
    @POST("users/emailVerify/sendEmail")
    suspend fun sendVerificationEmail(@Query("email") email: String): NetworkResult<StatusResponse, ApiError>

    /**
     * Unlike signUpWithEmailOtp, the reply here is parsed into VerifyEmailOtpResponse. The device
     * fields are filled from ApplicationLevel when omitted, so callers usually pass only email,
     * code, user and flowType.
     */
    @POST("users/verifyEmailOtp")
    suspend fun verifyOTPForEmailSignUp(@Query("email") email: String? = null,
                              @Query("code") code: String? = null,
                              @Query("user") user: String? = null,
                              @Query("flowType") flowType: String? = null,
                              @Query("app") app: String = "android",
                              @Query("deviceId") deviceId: String = AppUtils.getDeviceId(ApplicationLevel.getInstance()),
                              @Query("model") model: String = ApplicationLevel.getInstance().getDeviceName(),
                              @Query("osversion") osversion: String? = ApplicationLevel.getInstance().getOsVersion()
    ): NetworkResult<VerifyEmailOtpResponse, ApiError>

    //GET /user/getById
    @GET("user/getById")
    suspend fun getUserById():NetworkResult<String, ApiError>

    /**
     * The email is sent in the URL, and the reply is parsed into ResetPasswordResponse.
     */
    @POST("users/resetPassword/v2")
    suspend fun resetPassword(@Query("email") email: String):NetworkResult<ResetPasswordResponse, ApiError>

    /**
     * Same endpoint as getUserById, returned as a Call for callers that are not coroutines; the
     * body is read as raw text.
     */
    @GET("user/getById")
    fun getUserByIdCall():Call<String>

    /**
     * Shares the login path with login and loginPhone but sends no form body. Each credential
     * argument is nullable and dropped when null, so a caller sends only the values for its
     * provider.
     */
    @POST("login")
    suspend fun socialLogin(@Query("group") group: String? = null,
                       @Query("id_token") idToken: String? = null,
                       @Query("auth_code") authCode: String? = null,
                       @Query("userID") userId: String? = null,
                       @Query("accessToken") accessToken: String? = null,
                       @Query("utm_source") utmSource: String? = null,
                       @Query("utm_medium") utmMedium: String? = null,
                       @Query("utm_content") utmContent: String? = null,
                       @Query("utm_campaign") utmCampaign: String? = null,
                       @Query("app") app: String = "android",
                       @Query("deviceId") deviceId: String = AppUtils.getDeviceId(ApplicationLevel.getInstance()),
                       @Query("model") model: String = ApplicationLevel.getInstance().getDeviceName(),
                       @Query("osversion") osversion: String? = ApplicationLevel.getInstance().getOsVersion()):NetworkResult<String, ApiError>

    @FormUrlEncoded
    @POST("login")
    suspend fun login(@Query("email") email: String? = null,
                       @Field("password") password: String? = null,
                       @Query("utm_source") utmSource: String? = null,
                       @Query("utm_medium") utmMedium: String? = null,
                       @Query("utm_content") utmContent: String? = null,
                       @Query("utm_campaign") utmCampaign: String? = null,
                       @Query("app") app: String = "android",
                       @Query("deviceId") deviceId: String = AppUtils.getDeviceId(ApplicationLevel.getInstance()),
                       @Query("model") model: String = ApplicationLevel.getInstance().getDeviceName(),
                       @Query("osversion") osversion: String? = ApplicationLevel.getInstance().getOsVersion()):NetworkResult<String?, ApiError>

    /**
     * Same request as login, with identical parameters, but returned as a Call<String> to be
     * executed or enqueued rather than awaited.
     */
    @FormUrlEncoded
    @POST("login")
    fun login_(@Query("email") email: String? = null,
                       @Field("password") password: String? = null,
                       @Query("utm_source") utmSource: String? = null,
                       @Query("utm_medium") utmMedium: String? = null,
                       @Query("utm_content") utmContent: String? = null,
                       @Query("utm_campaign") utmCampaign: String? = null,
                       @Query("app") app: String = "android",
                       @Query("deviceId") deviceId: String = AppUtils.getDeviceId(ApplicationLevel.getInstance()),
                       @Query("model") model: String = ApplicationLevel.getInstance().getDeviceName(),
                       @Query("osversion") osversion: String? = ApplicationLevel.getInstance().getOsVersion()):Call<String>

    /**
     * Another variant of the login path: phone, email and group are sent as query parameters and
     * there is no form body or password.
     */
    @POST("login")
    suspend fun loginPhone(@Query("group") group: String? = null,
                       @Query("phone") phone: String? = null,
                       @Query("email") email: String? = null,
                       @Query("utm_source") utmSource: String? = null,
                       @Query("utm_medium") utmMedium: String? = null,
                       @Query("utm_content") utmContent: String? = null,
                       @Query("utm_campaign") utmCampaign: String? = null,
                       @Query("app") app: String = "android",
                       @Query("deviceId") deviceId: String = AppUtils.getDeviceId(ApplicationLevel.getInstance()),
                       @Query("model") model: String = ApplicationLevel.getInstance().getDeviceName(),
                       @Query("osversion") osversion: String? = ApplicationLevel.getInstance().getOsVersion()):NetworkResult<String?, ApiError>

    /**
     * All four utm values are non-null and required. The Call must be executed or enqueued by the
     * caller.
     */
    @GET("campaign/public/campaignClicks")
    fun getCampaignClicks(@Query("utm_source") utmSource: String,
                         @Query("utm_medium") utmMedium: String,
                         @Query("utm_content") utmContent: String,
                         @Query("utm_campaign") utmCampaign: String):
            Call<String>

    /**
     * The user id fills the path segment, and userData is URL-encoded into the query. A Void body
     * means only the status is of use.
     */
    @POST("users/{user_id}/profile")
    suspend fun updateUserProfile(@Path("user_id") user_id: String, @Query("userData") userData: String):NetworkResult<Void, ApiError>

    /**
     * Same endpoint as updateUserProfile, returned as a Call<Void> for callers that are not
     * coroutines.
     */
    @POST("users/{user_id}/profile")
    fun updateProfile(@Path("user_id") user_id: String, @Query("userData") userData: String):Call<Void>

    /**
     * The relative URL carries a fixed deleteProfileAgree=true, so every call sends that flag
     * along with the user id in the path.
     */
    @POST("users/{user_id}/deleteOwnProfile?deleteProfileAgree=true")
    fun deleteProfile(@Path("user_id") user_id: String):Call<Void>

    /**
     * Takes no arguments; the reply is parsed straight into MembershipModel.
     */
    @GET("content/public/membership/get")
    fun getMembership(): Call<MembershipModel>

    /**
     * A POST with no parameters and no body; Call<Void> gives only the response status.
     */
    @POST("users/becomeAffiliate")
    fun becomeAffiliate(): Call<Void>

    //API to get user data by refercode
    @GET("user/getByRefercode")
    fun getUserByReferCode(@Query("referCode") referCode: String): Call<String>

    /**
     * membershipId is required and sent as a query parameter; the reply is parsed into
     * MembershipCourseResponse.
     */
    @GET("content/membership/courses/get")
    fun getMembershipCourses(@Query("membershipId") membershipId: String): Call<MembershipCourseResponse>

    /**
     * Each entry in params becomes one query parameter. The reply stays a raw Gson JsonObject, so
     * the caller reads its fields directly.
     */
    @GET("bs/organizations/{org_id}/categories/level/v2")
    fun getCategoryLevels(@Path("org_id") organizationId: String,
                          @QueryMap params: Map<String, String>): Call<com.google.gson.JsonObject>

    /**
     * Takes no arguments; the reply is parsed into HomeFeedResponse.
     */
    @GET("content/public/store")
    fun getHomeFeed(): Call<HomeFeedResponse>

    /**
     * Takes no arguments; the reply is parsed into ContinueWatchingResponse.
     */
    @GET("content/users/courses")
    fun getContinueWatching(): Call<ContinueWatchingResponse>

    /**
     * orgId fills the path, and each queryParams entry is appended as one query parameter.
     */
    @GET("bs/organizations/{org_id}/subFilters/v3")
    fun getSubFilters(@Path("org_id") orgId: String, @QueryMap queryParams: Map<String, String>): Call<SubFilterResponse>

    /**
     * When orgId is omitted, it is read from ApplicationLevel at call time. searchKey and category
     * are dropped from the URL when null, so a call with neither sends only the path.
     */
    @GET("bs/organizations/{org_id}/suggest")
    fun searchCourses(@Path("org_id") orgId: String = ApplicationLevel.getInstance().getOrganisationId(),
                      @Query("query") searchKey: String? = null,
                      @Query("type") category: String? = null): Call<SearchSuggestionsResponse>


    //API to get Filter data
    @GET("v1/users/circleData/get")
    fun getLibraryFilters( @QueryMap queryParams: Map<String, String>) : Call<LibraryFilterModel>

    // API to get best coupon
    @GET("new/checkout/coupon/best/get")
    fun getBestCoupon(@QueryMap queryParams: Map<String, String>): Call<String>

    /**
     * The code travels in the query string, and the raw reply text is returned for the caller to
     * parse.
     */
    @POST("creditcodes/redeem")
    fun redeemCreditCode(@Query("code") code: String): Call<String>

    //API to get course description
    @GET("courses/description/{courseId}")
    fun getCourseDescription(@Path("courseId") course_id: String,
                             @QueryMap queryParams: Map<String, String>): Call<String>

    //API to get course reviews by course id
    @GET("courses/{courseId}/description/reviews/get")
    fun getCourseReviews(@Path("courseId") course_id: String, @Query("limit") limit: String, @Query("skip") skip: String): Call<String>

    //API to add course Review
    @POST("courses/{courseId}/review/add")
    fun addCourseReview(@Path("courseId") course_id: String, @Query("rating") rating: String, @Query("text") text: String): Call<String>

    //API to update time spent on a course
    @POST("courses/{courseId}/time/update")
    suspend fun updateCourseTime(@Path("courseId") courseId: String,
                                 @QueryMap queryParams: Map<String, String>): NetworkResult<UpdateTimeResponse, ApiError>

    //POST /bs/users/addLiveSession
    @POST("bs/users/addLiveSession")
    fun addLiveSession(@Query("liveSessionId") liveSessionId: String, @Query("registrationMode") registrationMode: String): Call<String>

    // POST /livesession/get/all?page=library
    @POST("livesession/get/all?page=library")
    fun getLibraryLiveSessions(@Body requestBody: LiveSessionsRequest): Call<LiveSessionsListResponse>

    // POST /livesession/get/all
    @POST("livesession/get/all")
    fun getLiveSessions(@Body requestBody: LiveSessionsRequest): Call<LiveSessionsListResponse>

    // GET /livesession/get/{id} — fetch live session detail by ID
    @GET("livesession/get/{id}")
    suspend fun getLiveSession(@Path("id") liveSessionId: String): NetworkResult<LiveSessionModel, ApiError>

    // GET /public/livesession/get/{id} — public live session fetch
    @GET("public/livesession/get/{id}")
    suspend fun getPublicLiveSession(@Path("id") liveSessionId: String): NetworkResult<LiveSessionModel, ApiError>

    // POST /livesession/get/all with the given page
    @POST("livesession/get/all")
    fun getLiveSessionsPage(@Query("page") page: String, @Body requestBody: LiveSessionsRequest): Call<LiveSessionsListResponse>

    // POST /public/livesession/get/all — public live sessions list
    @POST("public/livesession/get/all")
    fun getPublicLiveSessions(@Body requestBody: LiveSessionsRequest): Call<LiveSessionsListResponse>

    //API to GET wallet Transaction List
    @GET("users/wallet/transactions/get")
    fun getWalletTransactions(@QueryMap queryParams: Map<String, String>): Call<String>

    /**
     * The path starts with a slash, so Retrofit resolves it from the host root and drops any path
     * part of the base URL. isWebinar is sent as text.
     */
    @POST("/readerapi/videos/{videoId}/recording/notes/download/url/get")
    suspend fun getLiveClassNotesDownloadUrl(
        @Path("videoId") videoId: String,
        @Query("isWebinar") isWebinar: String
    ): NetworkResult<DownloadLiveClassNotesResponse, ApiError>

    //Live classes
    @GET("v1/courses/{course_id}/liveclasses/{item_id}/get")
    suspend fun getLiveClass(@Path("course_id") course_id: String, @Path("item_id") item_id: String):NetworkResult<LiveClassResponse, ApiError>

    /**
     * The session id fills the path; this is a GET with no query parameters, and the reply is
     * parsed into a typed response.
     */
    @GET("livesession/{id}/join")
    fun joinLiveSession(@Path("id") liveSessionId: String): Call<ZoomMeetingResponse>

    /**
     * Root-relative like the notes URL above, so it ignores any path in the base URL and requests
     * /json on that host.
     */
    @GET("/json")
    fun getIpInfo(): Call<IPInfo>

    /**
     * Takes no arguments; it runs inside the caller's coroutine and returns a
     * SceneCommunityResponse or an ApiError.
     */
    @GET("user/create/scenes/url")
    suspend fun createScenesUrl(): NetworkResult<SceneCommunityResponse, ApiError>
}
