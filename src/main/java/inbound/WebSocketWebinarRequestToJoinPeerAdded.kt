package inbound

/**
 * A participant asked to join the stage.
 */
class WebSocketWebinarRequestToJoinPeerAdded(val peerId: String)
