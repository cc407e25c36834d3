/*
 * Adapts a Retrofit call so that HTTP errors come back as values. enqueue and execute run the
 * delegate and map its response with toResult. The other Call methods forward to the delegate, so
 * cancellation, timeouts and the request stay those of the real call.
 */
package app.reader.api

import okhttp3.Request
import okhttp3.ResponseBody
import okio.Timeout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Converter
import retrofit2.Response

/**
 * Wraps a Retrofit call so that every HTTP answer arrives as a successful response holding a
 * [NetworkResult]: the body on a 2xx code, otherwise the error body (read as [ErrorBody]) with the
 * code. A call that gets no answer at all still fails as before.
 */
class ResultCall<S, E>(
    private val delegate: Call<S>,
    private val errorBodyConverter: Converter<ResponseBody, E>
) : Call<NetworkResult<S, E>> {

    override fun enqueue(callback: Callback<NetworkResult<S, E>>) {
        delegate.enqueue(object : Callback<S> {
            override fun onResponse(call: Call<S>, response: Response<S>) {
                // Always wrapped as a success, so for non-2xx codes a suspend caller receives the
                // NetworkResult instead of an HttpException.
                callback.onResponse(this@ResultCall, Response.success(toResult(response)))
            }

            override fun onFailure(call: Call<S>, t: Throwable) {
                // Transport failures stay failures; a suspend caller sees this throwable thrown,
                // for example an IOException.
                callback.onFailure(this@ResultCall, t)
            }
        })
    }

    override fun execute(): Response<NetworkResult<S, E>> = Response.success(toResult(delegate.execute()))

    @Suppress("UNCHECKED_CAST")
    private fun toResult(response: Response<S>): NetworkResult<S, E> {
        if (response.isSuccessful) {
            // The unchecked cast lets a null body through, as on a 204 reply, when the success
            // type is nullable, such as Void?.
            return NetworkResult.Success(response.body() as S)
        }
        val errorBody = response.errorBody()?.let {
            try {
                errorBodyConverter.convert(it)
            } catch (e: Exception) {
                null
            }
        }
        return NetworkResult.ApiError(errorBody as? ErrorBody, response.code())
    }

    /**
     * A clone wraps a clone of the delegate, because a Retrofit call can run only once.
     */
    override fun clone(): Call<NetworkResult<S, E>> = ResultCall(delegate.clone(), errorBodyConverter)

    override fun isExecuted(): Boolean = delegate.isExecuted

    override fun cancel() = delegate.cancel()

    override fun isCanceled(): Boolean = delegate.isCanceled

    override fun request(): Request = delegate.request()

    override fun timeout(): Timeout = delegate.timeout()
}
