/*
 * Puts two lists under one app name. The second replaces the first entirely, its duplicate name
 * "c" keeps only the later entry, and an app never put gives null.
 */
package app.gatekeeper

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class GateKeeperStoreTest {
    @Test
    fun putReplacesTheWholeSetAndAnUnknownAppGivesNull() {
        val store = GateKeeperStore()
        store.putGateKeepers("app", listOf(GateKeeper("a", true), GateKeeper("b", false)))
        store.putGateKeepers("app", listOf(GateKeeper("c", true), GateKeeper("c", false)))
        assertEquals(listOf(GateKeeper("c", false)), store.getGateKeepers("app"))
        assertNull(store.getGateKeepers("other"))
    }
}
