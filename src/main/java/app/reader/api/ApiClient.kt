/*
 * Builds Retrofit instances for two backend base URLs that share one OkHttp client, so every
 * request passes through the same header interceptor and connection pool. primary and secondary
 * return a fresh Retrofit on each call, and callers create ReaderApi from it, as fetchIpInfo does.
 * fetchIpInfo turns the typed IPInfo reply back into a JSONObject for callers of the Callback
 * interface.
 */
package app.reader.api

import android.os.Handler
import android.os.Looper
import app.assessment.ApiEndpoint
import app.assessment.ApiUrlProvider
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.models.IPInfo
import com.google.gson.Gson
import okhttp3.OkHttpClient
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Retrofit clients for the app's backend, over OkHttp. Each call sends the session token in the
 * Authorization header, as network.HttpClient does. Replies typed String get the raw body, other
 * types are read with Gson, and suspend methods returning [NetworkResult] get the HTTP error as a
 * value instead of an exception. Callbacks of plain calls run on the main thread.
 */
object ApiClient {

    /**
     * Receives the outcome of fetchIpInfo on the main thread; exactly one of its methods is called
     * per lookup.
     */
    interface Callback {
        fun onFailure(error: ApiError)
        fun onSuccess(ipInfoJson: JSONObject)
    }

    /**
     * Bound to the main looper, so posted callbacks run on the UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * One client serves every Retrofit instance. The interceptor reads the session id on each
     * request, so a new sign-in is picked up without rebuilding the client.
     */
    private val httpClient: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            chain.proceed(
                chain.request().newBuilder()
                    .header("Authorization", ApplicationLevel.getInstance().getSessionId())
                    .build()
            )
        }
        .build()

    /** The reader API, at BASE_URL. */
    fun primary(): Retrofit = build(ApiUrlProvider.getApiUrl(ApiEndpoint.BASE_URL.name))

    /** The microservice API, at MICRO_URL. */
    fun secondary(): Retrofit = build(ApiUrlProvider.getApiUrl(ApiEndpoint.MICRO_URL.name))

    // Built on each use, so a change of the session's custom domain takes effect at once.
    private fun build(baseUrl: String): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(httpClient)
        .callbackExecutor { mainHandler.post(it) }
        .addCallAdapterFactory(ResultCallAdapterFactory())
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    /** Looks up the device's public address; the callback gets the reply as JSON. */
    fun fetchIpInfo(callback: Callback) {
        primary().create(ReaderApi::class.java).getIpInfo().enqueue(object : retrofit2.Callback<IPInfo> {
            override fun onResponse(call: Call<IPInfo>, response: Response<IPInfo>) {
                val body = response.body()
                // A 2xx reply with an empty body is also reported as a failure, with its HTTP
                // code.
                if (response.isSuccessful && body != null) {
                    // The parsed IPInfo is serialised with Gson and parsed again, so the JSON
                    // holds IPInfo's fields as Gson names them, not the raw server reply.
                    callback.onSuccess(JSONObject(Gson().toJson(body)))
                } else {
                    callback.onFailure(ApiError(response.code(), response.message()))
                }
            }

            override fun onFailure(call: Call<IPInfo>, t: Throwable) {
                // No HTTP answer came (a network error or a cancellation): the code is 0 and the
                // message is the throwable's, which may be null.
                callback.onFailure(ApiError(0, t.message))
            }
        })
    }
}
