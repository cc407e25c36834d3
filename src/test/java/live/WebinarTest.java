/*
 * Covers the webinar screen from the learner's side while a second participant is in the same
 * meeting. That participant connects through MeetingHost with a token from participantToken and
 * sends a chat message, which shows as an unread badge. The learner then opens the chat and
 * replies, raises a hand, confirms the join dialog and ends up on stage. The second connection is
 * a field so tearDown can close it before the screen and server go away.
 */
package live;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.activity.DyteLiveClassActivity;
import com.witbox.courses.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import backend.BackendServer;
import backend.TestApp;
import io.dyte.core.MeetingHost;
import kotlin.Unit;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;

/**
 * The webinar screen: the meeting's title, its chat with the unread badge, the running poll's
 * panel and going on stage (raise hand, accepted, join).
 */
@RunWith(RobolectricTestRunner.class)
public class WebinarTest {

    private BackendServer server;
    private ActivityController<DyteLiveClassActivity> controller;
    private MeetingHost.Connection other;

    @After
    public void tearDown() {
        if (other != null) {
            other.close();
        }
        controller.destroy();
        server.stop();
    }

    @Test
    public void webinarChatsBadgesAndGoesOnStage() throws Exception {
        server = LiveBackend.start();
        controller = Robolectric.buildActivity(DyteLiveClassActivity.class, LiveBackend.webinar()).setup();
        DyteLiveClassActivity activity = controller.get();
        assertEquals("Thermodynamics doubt clearing webinar", text(activity.findViewById(R.id.meeting_title_view)));
        // Waits until the running poll's panel has put its options list on the screen.
        TestApp.waitFor(() -> activity.findViewById(R.id.options_rv) != null);

        other = MeetingHost.Companion.connect(LiveBackend.participantToken(server, "meera@example.com", "meera-pass-1"),
                (event, payload) -> Unit.INSTANCE);
        other.request("SEND_CHAT_MESSAGE",
                new JsonObject(Collections.singletonMap("message", JsonElementKt.JsonPrimitive("Can we revisit entropy?"))));
        TextView chatButton = activity.findViewById(R.id.button_chat_toggle);
        // One unread message from the other participant shows as "(1)" on the chat button.
        TestApp.waitFor(() -> "Chat (1)".contentEquals(chatButton.getText()));

        chatButton.performClick();
        // Opening the chat clears the unread count.
        assertEquals("Chat", chatButton.getText().toString());
        ((EditText) activity.findViewById(R.id.meeting_chat_input)).setText("Yes please");
        activity.findViewById(R.id.meeting_chat_send).performClick();
        RecyclerView chat = activity.findViewById(R.id.meeting_chat_list);
        // Two items are the other participant's message plus the learner's reply.
        TestApp.waitFor(() -> chat.getAdapter().getItemCount() == 2);

        TextView stageButton = activity.findViewById(R.id.button_raise_hand);
        assertEquals("Raise hand", text(stageButton));
        stageButton.performClick();
        // The join-stage dialog appears only after the hand raise is accepted, so the test waits
        // for it.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog joinStage = ShadowDialog.getLatestDialog();
        joinStage.findViewById(R.id.join_stage_confirm).performClick();
        // Once on stage, the same button offers to leave.
        TestApp.waitFor(() -> "Leave stage".contentEquals(stageButton.getText()));
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }
}
