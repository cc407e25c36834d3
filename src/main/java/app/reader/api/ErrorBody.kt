/*
 * Gson fills each field from the JSON key named in its annotation; missing keys stay null, and
 * status stays private.
 */
package app.reader.api

import com.google.gson.annotations.SerializedName

class ErrorBody(
    @SerializedName("status") private val status: String? = null,
    @SerializedName("message") val message: String? = null,
    @SerializedName("errorCode") val errorCode: Int? = null,
    @SerializedName("type") val type: String? = null,
)
