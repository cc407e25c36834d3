/*
 * Chat panel for the current meeting. onViewCreated binds the list to a snapshot of the messages
 * so far, wires the send button and then registers chatListener. Each update replaces the
 * adapter's whole list and scrolls to the last message. The listener is removed in onDestroyView,
 * so updates touch the list only while the view exists. The meeting object is shared with the rest
 * of the UI kit.
 */
package com.galridex.reader.dyteViews

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.witbox.courses.R
import listeners.ChatEventsListener
import messaging.ChatMessage
import uikit.UiKitProvider

/**
 * The meeting's chat panel: the messages so far, newest at the bottom, and a field to send one to
 * everyone.
 */
class MeetingChatFragment : Fragment() {

    /**
     * Read once, when the fragment is constructed, from the UI kit's shared provider.
     */
    private val meeting = UiKitProvider.getInstance().meeting
    private val adapter = MessagesAdapter()
    private lateinit var list: RecyclerView

    /**
     * Each update brings the whole message list, which replaces the adapter's list, and the list
     * is rebound in full.
     */
    private val chatListener = object : ChatEventsListener {
        override fun onChatUpdates(messages: List<ChatMessage>) {
            adapter.messages = messages
            adapter.notifyDataSetChanged()
            // Scrolls to the last index, so the newest message is visible at the bottom.
            list.scrollToPosition(messages.size - 1)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_meeting_chat, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        list = view.requireViewById(R.id.meeting_chat_list)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        // toList takes a copy of the messages at this moment, so the list is filled before the
        // first update arrives.
        adapter.messages = meeting.chat.messages.toList()
        val input = view.requireViewById<EditText>(R.id.meeting_chat_input)
        view.requireViewById<View>(R.id.meeting_chat_send).setOnClickListener {
            val text = input.text.toString().trim()
            // Text of only spaces is not sent, and the field is cleared only after a send.
            if (text.isNotEmpty()) {
                meeting.chat.sendTextMessage(text)
                input.setText("")
            }
        }
        // The listener is registered last, after list is assigned, so the callback never reads an
        // unset lateinit.
        meeting.addChatEventsListener(chatListener)
    }

    override fun onDestroyView() {
        // Removed before super, matching the registration in onViewCreated, so no update reaches a
        // destroyed view.
        meeting.removeChatEventsListener(chatListener)
        super.onDestroyView()
    }

    /**
     * Holds whatever list it was last given and has no diffing; every change goes through
     * notifyDataSetChanged.
     */
    private class MessagesAdapter : RecyclerView.Adapter<MessagesAdapter.Holder>() {
        var messages: List<ChatMessage> = emptyList()

        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val name: TextView = view.requireViewById(R.id.chat_user_name)
            val text: TextView = view.requireViewById(R.id.chat_message_text)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.chat_message_item, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.name.text = messages[position].displayName
            holder.text.text = messages[position].message
        }

        override fun getItemCount() = messages.size
    }
}
