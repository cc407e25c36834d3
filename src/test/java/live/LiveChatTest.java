/*
 * Opens a course's YouTube live class with chat on, sends a message through the chat input and
 * checks that the list shows it with the sender's name and that the input is cleared. The server
 * and activity controller are fields so tearDown can release both after the test.
 */
package live;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.activity.YtLiveActivity;
import com.witbox.courses.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;
import backend.TestApp;

/** The chat of a live class: a message sent is stored in the chat and listed for everyone. */
@RunWith(RobolectricTestRunner.class)
public class LiveChatTest {

    private BackendServer server;
    private ActivityController<YtLiveActivity> controller;

    /**
     * Destroys the activity before stopping the server that its requests go to.
     */
    @After
    public void tearDown() {
        controller.destroy();
        server.stop();
    }

    @Test
    public void sentMessageIsListed() throws Exception {
        server = LiveBackend.start();
        controller = Robolectric.buildActivity(YtLiveActivity.class,
                LiveBackend.youtubeLive("6571a3f2c9e8b4d1a2f3c104")).setup();
        YtLiveActivity activity = controller.get();
        RecyclerView messages = activity.findViewById(R.id.chat_message_recycler_view);
        // The chat adapter is attached only after the chat has loaded, so the test waits before
        // typing.
        TestApp.waitFor(() -> messages.getAdapter() != null);

        // The dummy container is tapped first, as a user does before typing into the input.
        activity.findViewById(R.id.dummy_chat_container).performClick();
        ((EditText) activity.findViewById(R.id.input_message)).setText("Is the range formula on the sheet?");
        activity.findViewById(R.id.send_chat).performClick();

        // The chat starts empty, so one item means the sent message came back from the backend.
        TestApp.waitFor(() -> messages.getAdapter().getItemCount() == 1);
        // A RecyclerView creates no child views until it is measured and laid out; without this,
        // getChildAt(0) would be null.
        messages.measure(0, 0);
        messages.layout(0, 0, 1080, 1200);
        TextView text = messages.getChildAt(0).findViewById(R.id.chat_message_text);
        TextView name = messages.getChildAt(0).findViewById(R.id.chat_user_name);
        assertEquals("Is the range formula on the sheet?", text.getText().toString());
        assertEquals("Asha", name.getText().toString());
        // An empty input shows that sending clears the field.
        assertEquals("", ((EditText) activity.findViewById(R.id.input_message)).getText().toString());
    }
}
