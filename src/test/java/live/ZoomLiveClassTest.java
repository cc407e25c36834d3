/*
 * Fetches a Zoom live class's details from the backend, builds the intent the app would pass with
 * them, and checks that the in-app Zoom screen shows the class title and joins its meeting.
 */
package live;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.galridex.reader.activity.ZoomLiveClassActivity;
import com.witbox.courses.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import network.HttpClient;

/** A course's live class on the app's own Zoom: joined in the app with the class's details. */
@RunWith(RobolectricTestRunner.class)
public class ZoomLiveClassTest {

    private BackendServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void liveZoomClassIsJoined() throws Exception {
        server = LiveBackend.start();
        String item = "6571a3f2c9e8b4d1a2f3c103";
        // No chatToken parameter is sent here, unlike youtubeLive, since this screen has no chat.
        JSONObject liveClass = new JSONObject(HttpClient.get("v1/courses/" + LiveBackend.COURSE + "/liveclasses/" + item + "/get", null, true).getBody());
        JSONObject resource = liveClass.getJSONObject("galridex:resource");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZoomLiveClassActivity.class);
        intent.putExtra("ITEM_ID", item);
        intent.putExtra("ITEM_TITLE", resource.getString("galridex:title"));
        intent.putExtra("TIME_TO_LIVE", liveClass.getLong("secondsTillLive"));
        intent.putExtra("IS_STREAM_ENDED", resource.getBoolean("galridex:streamEnded"));
        // The meeting id and password come from the class resource, while the JWT and SDK key and
        // secret come from the top level of the reply.
        intent.putExtra("ZOOM_MEETING_ID", resource.getString("galridex:zoomMeetingId"));
        intent.putExtra("ZOOM_PASSWORD", resource.getString("galridex:zoomPassword"));
        // IS_ZOOM_NATIVE true makes the class join inside the app.
        intent.putExtra("IS_ZOOM_NATIVE", true);
        intent.putExtra("ZOOM_JWT_TOKEN", liveClass.getString("jwtToken"));
        intent.putExtra("KEY", liveClass.getString("sdkkey"));
        intent.putExtra("SECRET", liveClass.getString("sdksecret"));

        ZoomLiveClassActivity activity = Robolectric.buildActivity(ZoomLiveClassActivity.class, intent).setup().get();

        assertEquals("Optics on Zoom", ((TextView) activity.findViewById(R.id.zoom_title)).getText().toString());
        // The status names the meeting id that came from the class resource.
        assertEquals("You joined meeting 81234567893", ((TextView) activity.findViewById(R.id.zoom_status)).getText().toString());
    }
}
