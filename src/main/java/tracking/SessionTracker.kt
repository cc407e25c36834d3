/*
 * Opens the chat client connection for a signed-in session and closes it on reset. start connects
 * only when hasAccess is true and the session token is non-empty; the chat client is given the
 * base URL, the session token and the callback, which hears how the connection goes.
 */
package tracking

import chatclient.ChatClient
import com.galridex.applicationlevel.ApplicationLevel

/**
 * The signed-in session's connection to the community: started by ApplicationLevel.startTracking
 * with the session's ids and tokens, reset when the application starts.
 */
object SessionTracker {

    fun start(
        app: ApplicationLevel,
        organisationId: String,
        sessionToken: String,
        microToken: String,
        androidId: String,
        baseUrl: String,
        tenant: String,
        communityToken: String,
        userId: String,
        role: String,
        hasAccess: Boolean,
        loggingEnabled: Boolean,
        callback: ChatClient.ConnectionCallback,
    ) {
        // A guest or a blocked user has no community connection.
        if (!hasAccess || sessionToken.isEmpty()) return
        ChatClient.connect(baseUrl, sessionToken, callback)
    }

    fun reset() {
        ChatClient.disconnect()
    }
}
