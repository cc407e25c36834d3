/*
 * Adds sign-up origin data to a user JSON object in place.
 */
package util

import android.content.Intent
import org.json.JSONObject

object GenUtil {

    /**
     * Adds to the sign-up user object where the sign-up started: the screen's "source" extra
     * ("other" when none) and "sourceId". Returns the same object.
     */
    fun addSignUpParams(user: JSONObject, intent: Intent?): JSONObject {
        val signupParams = JSONObject()
        signupParams.put("source", intent?.getStringExtra("source") ?: "other")
        // org.json drops a key put with null, so without a sourceId extra the key is absent.
        signupParams.put("sourceId", intent?.getStringExtra("sourceId"))
        user.put("signupParams", signupParams)
        return user
    }
}
