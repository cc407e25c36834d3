/*
 * Runs a per-item chat room backed by Firestore: it signs in with a custom token from the
 * arguments, merges a chat document at chats/<itemId>, then streams that document's messages into
 * a RecyclerView. The sign-in callback sets chatRef, and onChatReady, which runs once the merge
 * has completed, records last-seen and registers listeners for the user's blocked flag, the
 * chat-enabled setting and the messages, all of which need chatRef. Blocked and enabled changes go
 * to a ChatListener set by the host, sendMessage adds message documents, and onDestroy removes the
 * listener registrations.
 */
package activespeaker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.MetadataChanges;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.FieldValue;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.ChatMessage;
import com.witbox.courses.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adapter.ChatMessageAdapter;

import app.assessment.Logger;

public class ChatFragment extends androidx.fragment.app.Fragment {

	private ChatMessageAdapter messageAdapter;
	private ProgressBar progressBar;
	private DocumentReference chatRef;
    private String itemId;
    private String itemTitle;
    private String userName;
    /**
     * Updated only from server-confirmed snapshots of this user's document in the chat; while
     * true, sendMessage drops the text.
     */
    private Boolean isBlocked = false;
    /**
     * Stays true when the chat document has no chatEnabled field.
     */
    private Boolean chatEnabled = true;

    private ApplicationLevel appLevel;
    private ChatListener listener;
    /**
     * Kept so sendMessage can rerun sign-in and chat creation while chatRef is still null.
     */
    private String chatToken;
    /**
     * Set by the listen methods and removed in onDestroy; null until onChatReady has run.
     */
    private ListenerRegistration messagesRegistration;
    private ListenerRegistration userRegistration;
    private ListenerRegistration settingsRegistration;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Retaining keeps chatRef, the adapter and the registrations across configuration changes,
		// which the branch below relies on.
		setRetainInstance(true);
		Bundle bundle = getArguments();
		itemId = bundle.getString("ITEM_ID");
		itemTitle = bundle.getString("ITEM_TITLE");
		userName = bundle.getString("FNAME");
		// An empty first name falls back to Learner, the name then written on messages and on the
		// last-seen record.
		if (userName.isEmpty()) userName = "Learner";
		chatToken = bundle.getString("CHAT_TOKEN");

		appLevel = ApplicationLevel.getInstance();

		// The first creation, or a restore without the retained fields, signs in and joins. After
		// recreation of a retained instance the fields still hold, so only the view-bound parts are redone.
		if (savedInstanceState == null || chatRef == null)
			createChat(chatToken);
		else {
            updateLastSeen();
			setupAdapter();
            notifyBlockedChanged();
		}
	}

    /**
     * Set only in onChatReady; updateLastSeen writes nothing before this, so the user is not
     * recorded in the chat before it is ready.
     */
    private boolean hasJoined = false;
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.chat_fragment, container, false);
		recyclerView = view.findViewById(R.id.chat_message_recycler_view);
		progressBar = view.findViewById(R.id.chat_progress_bar);
		return view;
	}

	private RecyclerView recyclerView;

	/**
	 * Sign-in must finish before any Firestore access, so the chat data is built here and carried
	 * into the callback. Because the merge runs on every join, the created server timestamp is
	 * written again each time.
	 */
	private void createChat(String token) {
		Map<String, Object> data = new HashMap<>();
		data.put("name", itemTitle);
		data.put("created", FieldValue.serverTimestamp());
		progressBar.setVisibility(View.VISIBLE);
		// Passing the activity scopes the callback to its lifecycle, so it is dropped if the
		// activity stops first.
		FirebaseAuth.getInstance().signInWithCustomToken(token)
				.addOnCompleteListener(getActivity(), t -> onSignInComplete(data, t));
	}

	/**
	 * Builds a new adapter on each call but carries over the previous adapter's message list, so
	 * after a view recreation the messages already received reappear without a new read.
	 * stackFromEnd keeps the newest messages at the bottom.
	 */
	private void setupAdapter() {
		// Views and context are not usable once the fragment is detached or its activity is
		// finishing, so nothing is built then.
		if (!isAdded() || requireActivity().isFinishing())
			return;
		messageAdapter = new ChatMessageAdapter(getContext(),
				messageAdapter == null ? new ArrayList<>() : messageAdapter.getMessages());
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
		linearLayoutManager.setStackFromEnd(true);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setAdapter(messageAdapter);
	}

	/**
	 * Registered as a completion listener, so it runs whether the merge succeeded or failed.
	 */
	private void onChatCreated(@NonNull Task task) {
		onChatReady();
	}

	private void onChatCreateFailed(Exception e) {
		progressBar.setVisibility(View.GONE);
		e.printStackTrace();
	}

	private void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * On success the chat is fixed at chats/<itemId>, and the merge leaves other fields of an
	 * existing document in place. On failure chatRef stays null and a toast says chat is not
	 * supported; a later sendMessage retries sign-in.
	 */
	private void onSignInComplete(Map<String, Object> data, @NonNull Task task) {
		if (task.isSuccessful()) {
			chatRef = FirebaseFirestore.getInstance().collection("chats").document(itemId);
			chatRef.set(data, SetOptions.merge())
					.addOnCompleteListener(this::onChatCreated)
					.addOnFailureListener(this::onChatCreateFailed)
					.addOnCanceledListener(this::hideProgress);
		} else {
			task.getException().printStackTrace();
			progressBar.setVisibility(View.GONE);
			Toast.makeText(getActivity(), appLevel.getString(R.string.chat_not_supported, "chat_not_supported"), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Order matters: hasJoined must be set before updateLastSeen, which otherwise writes nothing,
	 * and the adapter must exist before listenMessages, whose callbacks submit into it.
	 */
	private void onChatReady() {
		if (!isAdded() || requireActivity().isFinishing())
			return;

        progressBar.setVisibility(View.GONE);
		hasJoined = true;
		updateLastSeen();
		setupAdapter();
        notifyBlockedChanged();
		listenBlockedStatus();
		listenChatEnabled();
		listenMessages();
	}

	private void listenMessages() {
		Query query = chatRef.collection("messages");

		// Unless the listener below has already delivered the list, the result of this read replaces
		// the whole adapter list. The listener then applies individual additions and removals.
		query.orderBy("date").get()
				.addOnSuccessListener(list -> {
					if (!messagesLoaded) handleMessagesSnapshot(list);
				});

		// Both reads order by date, the server timestamp set in sendMessage, so list positions
		// follow the time the server stored each message.
		messagesRegistration = query.orderBy("date").addSnapshotListener(this::handleMessageChanges);
	}

    /**
     * Becomes true at the listener's first server snapshot; after that the one-off get result is
     * ignored and only changes are applied.
     */
    private boolean messagesLoaded = false;

    private void notifyBlockedChanged() {
        if (listener != null)
            listener.onBlockedChanged(isBlocked);
    }

    private void listenBlockedStatus() {
		userRegistration = chatRef.collection("users").document(appLevel.getUserId())
				.addSnapshotListener(MetadataChanges.INCLUDE, this::handleUserSnapshot);
	}

    private void listenChatEnabled() {
        settingsRegistration = chatRef
                .addSnapshotListener(MetadataChanges.INCLUDE, this::handleSettingsSnapshot);
    }

    /**
     * Snapshots with pending local writes are skipped, so isBlocked follows only server data, and
     * a document without isBlocked means not blocked. Example: a server snapshot with isBlocked
     * true passes true to the host, and sendMessage then ignores input.
     */
    private void handleUserSnapshot(DocumentSnapshot snapshot, FirebaseFirestoreException e) {
		if (e != null) {
			return;
		}
        String str = (snapshot != null && snapshot.getMetadata().hasPendingWrites()) ? "Local" : "Server";
		if (str.equalsIgnoreCase("Server") && snapshot.exists()) {
			Map<String, Object> data = snapshot.getData();
			isBlocked = data.containsKey("isBlocked") ? (Boolean) data.get("isBlocked") : Boolean.FALSE;
			notifyBlockedChanged();
		}
	}

    /**
     * Uses the same server-only filter on the chat document itself; a missing chatEnabled counts
     * as enabled. Any exception in the try, including one from the listener call, is caught and
     * ignored.
     */
    private void handleSettingsSnapshot(DocumentSnapshot snapshot, FirebaseFirestoreException e) {
        if (e != null) {
            return;
        }
        String str = (snapshot != null && snapshot.getMetadata().hasPendingWrites()) ? "Local" : "Server";
        try {
            if (str.equalsIgnoreCase("Server") && snapshot.exists()) {
                Map<String, Object> data = snapshot.getData();
                chatEnabled = data != null && data.containsKey("chatEnabled") ? (Boolean) data.get("chatEnabled") : Boolean.TRUE;
                listener.onChatEnabledChanged(chatEnabled);
            }
        } catch (Exception e1) {

        }
    }

	/**
	 * Replaces the adapter list with every document in the snapshot, each stamped with its
	 * document id so REMOVED changes can be matched later. An empty snapshot leaves the current
	 * list as it is.
	 */
	private void handleMessagesSnapshot(QuerySnapshot list) {
		if (list.isEmpty()) {
			Logger.debug("ChatFragment", "onSuccess: LIST EMPTY");
			return;
		}

		List<ChatMessage> chatMessages = new ArrayList<>();
		for (DocumentSnapshot snapshot : list.getDocuments()) {
			ChatMessage chatMessage = snapshot.toObject(ChatMessage.class);
			chatMessage.setId(snapshot.getId());
			chatMessages.add(chatMessage);
		}

		Logger.debug("ChatFragment", "onSuccess: " + chatMessages.size());
		messageAdapter.submitList(chatMessages);
	}

	private void handleMessageChanges(QuerySnapshot snapshots, FirebaseFirestoreException e) {
		if (e != null) return;

		// Snapshots served from the local cache are ignored, so offline data never fills or
		// changes the list.
		if (snapshots.getMetadata().isFromCache()) return;

		// The first server snapshot holds the whole list and replaces the adapter contents.
		if (!messagesLoaded) {
			messagesLoaded = true;
			handleMessagesSnapshot(snapshots);
			return;
		}

		// Later snapshots apply only per-document changes; MODIFIED has no case, so an edited
		// message keeps its shown content.
		for (DocumentChange change : snapshots.getDocumentChanges()) {
			switch (change.getType()) {
				case ADDED:
					ChatMessage message = change.getDocument().toObject(ChatMessage.class);
					message.setId(change.getDocument().getId());
					messageAdapter.addMessage(message);
					Logger.debug("ChatFragment", "ADDED");
					try {
						// Scrolls to the newly appended last item; any exception from the scroll
						// is ignored.
						recyclerView.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
					} catch (Exception ignored) {

					}
					break;
				case REMOVED:
					String id = change.getDocument().getId();
					messageAdapter.getMessages().iterator();
					ArrayList<ChatMessage> list = messageAdapter.getMessages();
					// Linear search by document id; only the first match is removed, and a miss
					// leaves the list unchanged.
					for (int i = 0; i < list.size(); i++) {
						ChatMessage chatMessage = list.get(i);
						if (chatMessage != null && chatMessage.getId().equals(id)) {
							messageAdapter.removeMessage(i);
							break;
						}
					}
					try {
						recyclerView.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
					} catch (Exception ignored) {

					}
					break;
			}
		}
	}

	/**
	 * Text is dropped while blocked, and when the chat is not set up the call only restarts
	 * sign-in, so that text is lost. Non-empty text has line separators removed, so Hello and
	 * there on two lines becomes Hellothere, and is stored with a server timestamp under date,
	 * which the listeners order by.
	 */
	public void sendMessage(String text) {
		Logger.debug("ChatFragment", text);

		if (isBlocked) return;

		if (chatRef == null) {
			createChat(chatToken);
			return;
		}

		if (!text.equals("")) {
			text = text.replaceAll(System.getProperty("line.separator"), "");
			CollectionReference msgRef = chatRef.collection("messages");

			Map<String, Object> message = new HashMap<>();
			message.put("date", FieldValue.serverTimestamp());
			message.put("txt", text);
			message.put("uname", userName);
			message.put("uid", appLevel.getUserId());

			msgRef.add(message)
					.addOnSuccessListener(ChatFragment::onMessageSent)
					.addOnFailureListener(ChatFragment::onMessageSendFailed);
		}
	}

	private static void onMessageSent(DocumentReference docRef) {
    }

	private static void onMessageSendFailed(Exception e) {

	}

	/**
	 * Removing the registrations stops Firestore callbacks that would touch the adapter and views
	 * after destruction; each is null if onChatReady never ran.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (messagesRegistration != null)
			messagesRegistration.remove();
		if (userRegistration != null)
			userRegistration.remove();
		if (settingsRegistration != null)
			settingsRegistration.remove();
	}

	public void setListener(ChatListener listener) {
		this.listener = listener;
	}

	/**
	 * Public so the host can refresh the timestamp; it writes nothing until the chat is ready. The
	 * merge keeps other fields, such as isBlocked, of the same user document that
	 * listenBlockedStatus watches.
	 */
	public void updateLastSeen() {
        if (chatRef == null) return;
        if (!hasJoined) return;
        Map<String, Object> map = new HashMap<>();
        map.put("name", userName);
        map.put("lastSeenTime", FieldValue.serverTimestamp());
		chatRef.collection("users")
				.document(ApplicationLevel.getInstance().getUserId())
				.set(map, SetOptions.merge());
	}

	/**
	 * Implemented by the host to react to the user's blocked flag and the chat's enabled setting.
	 */
	public interface ChatListener {
        void onBlockedChanged(boolean isBlocked);
        void onChatEnabledChanged(boolean enabled);
	}
}
