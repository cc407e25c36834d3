/*
 * Keeps gatekeeper flags per app id in concurrent maps, so reads and whole-set replacements can
 * run from several threads; a get returns null until that app has been put.
 */
package app.gatekeeper

import java.util.concurrent.ConcurrentHashMap

class GateKeeperStore {
    private val store = ConcurrentHashMap<String, ConcurrentHashMap<String, GateKeeper>>()

    fun getGateKeepers(appId: String): List<GateKeeper>? {
        return store[appId]?.values?.toList()
    }

    fun putGateKeepers(appId: String, gateKeeperList: List<GateKeeper>) {
        // Replaces the app's whole set; duplicate names keep the last entry.
        store[appId] = ConcurrentHashMap<String, GateKeeper>().apply {
            gateKeeperList.forEach {
                put(it.name, it)
            }
        }
    }
}
