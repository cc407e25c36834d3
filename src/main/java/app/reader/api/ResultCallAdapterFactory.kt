/*
 * Retrofit asks this factory about each ReaderApi method. Returning null hands the method on to
 * the next adapter factory.
 */
package app.reader.api

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

/**
 * Lets [ReaderApi] methods return [NetworkResult]: Retrofit hands a suspend method's
 * Call<NetworkResult<S, E>> to [ResultCallAdapter]. Error bodies are read as [ErrorBody], the
 * type that [NetworkResult.ApiError] carries.
 */
class ResultCallAdapterFactory : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Only Call<NetworkResult<S, E>> is accepted, which is the form Retrofit gives a suspend
        // method declared to return NetworkResult<S, E>. For Call<NetworkResult<LoginModel,
        // ApiError>>, successType below is LoginModel.
        if (getRawType(returnType) != Call::class.java || returnType !is ParameterizedType) {
            return null
        }
        val callType = getParameterUpperBound(0, returnType)
        if (getRawType(callType) != NetworkResult::class.java || callType !is ParameterizedType) {
            return null
        }
        val successType = getParameterUpperBound(0, callType)
        // The error converter comes from this Retrofit instance's converter list. E is ignored:
        // error bodies are always read as ErrorBody.
        val errorBodyConverter = retrofit.nextResponseBodyConverter<ErrorBody>(null, ErrorBody::class.java, annotations)
        return ResultCallAdapter<Any, ErrorBody>(successType, errorBodyConverter)
    }
}
