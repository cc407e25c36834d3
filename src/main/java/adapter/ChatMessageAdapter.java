/*
 * Owns a mutable message list shared with the caller and offers three ways to change it, each
 * followed by the matching RecyclerView notification: a full replacement, an append at the end and
 * a removal by position. getMessages returns the same list, so changes made through it skip these
 * notifications.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.entities.ChatMessage;
import com.witbox.courses.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of a live class chat, oldest first: the sender's name over the text.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.MessageViewHolder> {

    private final Context context;
    private final ArrayList<ChatMessage> messages;

    public ChatMessageAdapter(Context context, ArrayList<ChatMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    public ArrayList<ChatMessage> getMessages() {
        return messages;
    }

    /** Replaces the whole list. */
    public void submitList(List<ChatMessage> list) {
        // clear and addAll keep the same list object, so references obtained from the constructor
        // or from getMessages stay current.
        messages.clear();
        messages.addAll(list);
        notifyDataSetChanged();
    }

    public void addMessage(ChatMessage message) {
        messages.add(message);
        // Only the new last position is notified; for example, after adding to 4 messages, only
        // index 4 is bound.
        notifyItemInserted(messages.size() - 1);
    }

    public void removeMessage(int position) {
        // The position must be between 0 and size minus 1, or ArrayList.remove throws
        // IndexOutOfBoundsException. Later items shift down one place, and notifyItemRemoved lets
        // RecyclerView animate that shift.
        messages.remove(position);
        notifyItemRemoved(position);
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.chat_message_item, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        // The name and the text are set on every bind, so a recycled row never keeps another
        // message's content.
        ChatMessage message = messages.get(position);
        holder.name.setText(message.getUname());
        holder.text.setText(message.getTxt());
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {

        final TextView name;
        final TextView text;

        MessageViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.chat_user_name);
            text = itemView.findViewById(R.id.chat_message_text);
        }
    }
}
