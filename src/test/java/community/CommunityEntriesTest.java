/*
 * Tests two community screens against the test backend. A member sends a message that becomes the
 * third row and the third stored record, then joins the second audio room and is stored as its
 * first listener. With the chat setting on, a user the server refuses gets error toasts and
 * nothing is stored. Once the organisation's settings gain communityChatOnly, a fresh message
 * screen loads the messages. Each action is confirmed by reading the backend store as well as the
 * views.
 */
package community;

import static backend.TestApp.layOut;
import static backend.TestApp.startSignedIn;
import static backend.TestApp.waitFor;
import static community.CommunityTestSupport.nextStarted;
import static community.CommunityTestSupport.root;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.community.activities.AudioRoomsActivity;
import com.community.activities.MessageActivity;
import com.galridex.reader.home.activities.HomeActivity;
import com.google.gson.JsonArray;
import com.witbox.courses.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * The community screens the home tab opens: messages (read and send, for chat members, or anyone
 * where the community is chat-only) and audio rooms (join).
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityEntriesTest {

    /**
     * Assigned inside each test, because the two tests start the server with different settings.
     */
    private BackendServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void sendsMessageAndJoinsAudioRoom() throws Exception {
        server = startSignedIn("kiran@example.com", settings -> { });
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        RecyclerView messageList = messages.findViewById(R.id.rv_messages);
        // Two seeded messages load first, so the sent one lands at index 2 in both the adapter and
        // the communityMessages section.
        waitFor(() -> messageList.getAdapter().getItemCount() == 2);
        ((EditText) messages.findViewById(R.id.et_message)).setText("Hi from Kiran");
        messages.findViewById(R.id.btn_send).performClick();
        waitFor(() -> messageList.getAdapter().getItemCount() == 3);
        JsonArray stored = server.store().section("communityMessages");
        assertEquals("Hi from Kiran", stored.get(2).getAsJsonObject().get("text").getAsString());

        AudioRoomsActivity rooms = Robolectric.buildActivity(AudioRoomsActivity.class).setup().get();
        RecyclerView roomList = rooms.findViewById(R.id.rv_rooms);
        waitFor(() -> roomList.getAdapter().getItemCount() == 2);
        layOut(root(rooms));
        // Position 1 is the second room, the same room read back from the audioRooms section
        // below.
        roomList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_join).performClick();
        // Joining can rebind the row, so each poll lays out again and fetches the holder afresh; a
        // disabled join button marks the join as done.
        waitFor(() -> {
            layOut(root(rooms));
            RecyclerView.ViewHolder room = roomList.findViewHolderForAdapterPosition(1);
            return room != null && !room.itemView.findViewById(R.id.btn_join).isEnabled();
        });
        // After the join, the second room's listeners array must start with this id.
        assertEquals("6571a3f2c9e8b4d1a2f31004", server.store().section("audioRooms").get(1).getAsJsonObject()
                .getAsJsonArray("listeners").get(0).getAsString());
    }

    @Test
    public void chatRefusesANonMemberUnlessTheCommunityIsChatOnly() throws Exception {
        // The chat property is added to the organisation settings before sign-in.
        server = startSignedIn("asha@example.com", settings -> settings.addProperty("chat", true));
        // The GO_TO_TAB extra opens home on the community tab; the test then expects home to start
        // a message screen without any tap.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("GO_TO_TAB", "COMMUNITY")).setup().get();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, nextStarted(home, MessageActivity.class)).setup().get();
        // The refused load shows this generic error toast, the first of two toasts.
        waitFor(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) messages.findViewById(R.id.et_message)).setText("Hi from Asha");
        messages.findViewById(R.id.btn_send).performClick();
        // The second toast comes from the refused send; the list stays empty and the store keeps
        // only its two seeded messages.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(0, ((RecyclerView) messages.findViewById(R.id.rv_messages)).getAdapter().getItemCount());
        assertEquals(2, server.store().section("communityMessages").size());

        // Editing the store directly changes what the server returns next, so a freshly built
        // message screen for the same user loads both messages.
        server.store().organisation().getAsJsonObject("settings").addProperty("communityChatOnly", true);
        MessageActivity chatOnly = Robolectric.buildActivity(MessageActivity.class).setup().get();
        waitFor(() -> ((RecyclerView) chatOnly.findViewById(R.id.rv_messages)).getAdapter().getItemCount() == 2);
    }
}
