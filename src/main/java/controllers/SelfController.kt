/*
 * Holds listeners but raises nothing itself. notifyListeners runs the given block on each listener
 * over a copy, so a listener may unsubscribe while it is being called.
 */
package controllers

import stage.StageStatus

/**
 * This participant's own events; listeners hear when its stage status changes.
 */
class SelfController {

    fun interface Listener {
        fun onStatusChanged(status: StageStatus)
    }

    private val listeners = ArrayList<Listener>()

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun notifyListeners(block: (Listener) -> Unit) {
        listeners.toList().forEach(block)
    }
}
