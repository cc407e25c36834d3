/*
 * Keeps a mutable peer list and the presenter, but changes do not announce themselves. Callers
 * that add, remove or set the presenter must then call notifyChanged, which gives each listener a
 * snapshot of the peers. Peers wraps the live list, so findPeer sees later changes, while getAll
 * returns a copy.
 */
package controllers

import models.StagePeer

/**
 * The other participants of the meeting and who presents; listeners hear when any of them
 * changed.
 */
class ParticipantController {

    /** The participants, with lookups by condition. */
    class Peers(private val list: List<StagePeer>) {
        fun findPeer(predicate: (StagePeer) -> Boolean): StagePeer? = list.firstOrNull(predicate)
        fun getAll(): List<StagePeer> = list.toList()
    }

    fun interface Listener {
        fun onParticipantsChanged(peers: List<StagePeer>)
    }

    private val peers = ArrayList<StagePeer>()
    private val listeners = ArrayList<Listener>()
    private var presenter: StagePeer? = null

    fun getPeers(): Peers = Peers(peers)

    fun add(peer: StagePeer) {
        peers.add(peer)
    }

    fun remove(peerId: String) {
        // Removes every peer with this id, duplicates included; an unknown id changes nothing.
        peers.removeAll { it.id == peerId }
    }

    fun getPresenter(): StagePeer? = presenter

    fun setPresenter(peer: StagePeer?) {
        presenter = peer
    }

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun notifyChanged() {
        val all = peers.toList()
        listeners.toList().forEach { it.onParticipantsChanged(all) }
    }
}
