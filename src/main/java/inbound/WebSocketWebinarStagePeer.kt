package inbound

/**
 * A participant whose stage status changed (request withdrawn, accepted, refused, presenting,
 * stopped, removed).
 */
class WebSocketWebinarStagePeer(val peerId: String)
