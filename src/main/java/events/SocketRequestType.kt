/*
 * The constants cover stage requests, presenting and chat; ChatController sends SEND_CHAT_MESSAGE
 * through SocketController.sendRequest.
 */
package events

/**
 * Requests sent to the meeting host over the socket, by the name they are sent under.
 */
enum class SocketRequestType {
    REQUEST_TO_JOIN_STAGE,
    WITHDRAW_REQUEST_TO_JOIN_STAGE,
    ACCEPT_PRESENTING_REQUEST,
    REJECT_PRESENTING_REQUEST,
    REMOVE_PEER_FROM_STAGE,
    START_PRESENTING,
    STOP_PRESENTING,
    SEND_CHAT_MESSAGE
}
