package inbound

/**
 * A participant left the meeting.
 */
class WebSocketPeerLeftModel(val peerId: String)
