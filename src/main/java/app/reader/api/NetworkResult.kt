/*
 * Sealed, so a when over both cases is exhaustive; Nothing plus covariance lets either case fit
 * any NetworkResult<T, U>.
 */
package app.reader.api

/**
 * Result of an API call: the parsed body on success, or the error body with its HTTP code.
 */
sealed class NetworkResult<out T, out U> {
    data class Success<T>(val body: T) : NetworkResult<T, Nothing>()
    data class ApiError<U>(val body: ErrorBody?, val code: Int) : NetworkResult<Nothing, U>()
}
