package chatclient

import android.os.Handler
import android.os.Looper
import network.HttpClient
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.Executors

/**
 * The app's connection to the community chat: asks the backend whether the signed-in user has
 * unread community messages and tells the registered listeners (on the main thread).
 */
object ChatClient {

    interface UnreadListener {
        fun onUnreadChanged(hasUnread: Boolean)
    }

    /** Told the community token the backend gave the connection. */
    interface ConnectionCallback {
        fun onConnected(communityToken: String)
    }

    private val executor = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val listeners = mutableListOf<UnreadListener>()
    private var hasUnread = false

    /** The listener hears of unread messages already known at once, then every answer of the backend. */
    fun addUnreadListener(listener: UnreadListener) {
        listeners.add(listener)
        if (hasUnread) listener.onUnreadChanged(true)
    }

    fun removeUnreadListener(listener: UnreadListener) {
        listeners.remove(listener)
    }

    /** Asks the backend (GET community/unread) with the given base address and session token. */
    fun connect(baseUrl: String, sessionToken: String, callback: ConnectionCallback) {
        executor.execute {
            try {
                val response = HttpClient.get(baseUrl + "community/unread", null)
                if (response.statusCode != 200) return@execute
                val body = JSONObject(response.body)
                mainHandler.post {
                    callback.onConnected(body.optString("communityToken", sessionToken))
                    setUnread(body.optInt("unread", 0) > 0)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /** Forgets the unread state and the listeners of the previous session. */
    fun disconnect() {
        listeners.clear()
        hasUnread = false
    }

    private fun setUnread(unread: Boolean) {
        hasUnread = unread
        listeners.toList().forEach { it.onUnreadChanged(unread) }
    }
}
