/*
 * Holds the host ids from the latest setHosts call, replacing the earlier set. Duplicates
 * collapse, and lookups are exact, case-sensitive id matches.
 */
package host

/**
 * Which participants of the meeting are hosts (may manage the stage).
 */
class HostController {
    private val hostIds = HashSet<String>()

    fun setHosts(ids: List<String>) {
        hostIds.clear()
        hostIds.addAll(ids)
    }

    fun isHost(peerId: String): Boolean = hostIds.contains(peerId)
}
