/*
 * Retrofit adapter that turns each Call<S> into a Call<NetworkResult<S, E>> by handing it, with
 * the error-body converter, to ResultCall.
 */
package app.reader.api

import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Converter

class ResultCallAdapter<S, E>(
    private val successType: Type,
    private val errorBodyConverter: Converter<ResponseBody, E>
) : CallAdapter<S, Call<NetworkResult<S, E>>> {

    /**
     * Retrofit parses successful bodies as this type.
     */
    override fun responseType(): Type = successType

    override fun adapt(call: Call<S>): Call<NetworkResult<S, E>> =
        ResultCall(call, errorBodyConverter)
}
