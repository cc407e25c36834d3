package callback

import chatclient.ChatClient
import com.galridex.applicationlevel.ApplicationLevel

/**
 * Keeps the community token the chat connection was given, for the app's later community calls.
 */
class AppCallback(private val app: ApplicationLevel) : ChatClient.ConnectionCallback {
    override fun onConnected(communityToken: String) {
        app.setCommunityToken(communityToken)
    }
}
