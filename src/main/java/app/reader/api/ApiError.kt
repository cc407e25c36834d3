package app.reader.api

/**
 * A failed API call as the screens see it: the HTTP status (408 when the call timed out, 0 when
 * no answer came), the message to show and, when the server sent one, its error body.
 */
data class ApiError(
    val code: Int,
    val message: String?,
    val body: ErrorBody? = null,
)
