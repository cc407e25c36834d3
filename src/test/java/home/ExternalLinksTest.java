/*
 * Sets the backend's footer pages, WhatsApp number and message, and KakaoTalk channel, then opens
 * home and clicks each outside link in the drawer. Every click must start a view intent whose data
 * is the link built from those settings. The store link is built from the app's own package name.
 */
package home;

import static backend.TestApp.startSignedIn;
import static home.HomeTestSupport.openHome;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galridex.reader.home.activities.HomeActivity;
import com.google.gson.JsonObject;
import com.witbox.courses.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The organisation's outside links, from the drawer: social pages, WhatsApp, KakaoTalk, the store page. */
@RunWith(RobolectricTestRunner.class)
public class ExternalLinksTest {

    private BackendServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void drawerOpensOutsideLinks() throws Exception {
        server = startSignedIn("asha@example.com", settings -> {
            JsonObject footer = new JsonObject();
            footer.addProperty("yPage", "https://video.example/acme");
            footer.addProperty("linkedinPage", "https://linkedin.example/acme");
            settings.add("footerOptions", footer);
            settings.addProperty("whatsappMobileNumber", "919800000000");
            settings.addProperty("whatsappDefaultMessage", "Hi");
            settings.addProperty("kakaoChannelId", "_acme");
        });
        HomeActivity home = openHome(new Intent());

        home.findViewById(R.id.ib_youtube).performClick();
        assertEquals("https://video.example/acme", next(home).getDataString());
        home.findViewById(R.id.ib_linkedin).performClick();
        assertEquals("https://linkedin.example/acme", next(home).getDataString());
        home.findViewById(R.id.txt_chat_with_us).performClick();
        // The WhatsApp link carries the configured number and default message as its phone and
        // text query values.
        assertEquals("https://api.whatsapp.com/send?phone=919800000000&text=Hi", next(home).getDataString());
        home.findViewById(R.id.txt_chat_with_kakao).performClick();
        // The channel id goes into the path, followed by /chat.
        assertEquals("https://pf.kakao.com/_acme/chat", next(home).getDataString());
        home.findViewById(R.id.txt_rate_us_on_play_store).performClick();
        assertEquals("market://details?id=" + home.getPackageName(), next(home).getDataString());
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each check sees only what the
     * latest click started; a click that starts nothing fails with an exception.
     */
    private static Intent next(HomeActivity home) {
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        return started;
    }
}
