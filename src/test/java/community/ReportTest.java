/*
 * Exercises the report screen for three targets: a post reached from the feed's menu dialog, then
 * a comment and a member opened directly with intent extras. Each valid submission picks the first
 * reason, waits for a dialog and clears it. The abuseReports section is checked to grow by one
 * record with the matching type and ids. A submit with no reason shows a toast and stores nothing.
 */
package community;

import static backend.TestApp.layOut;
import static backend.TestApp.startSignedIn;
import static backend.TestApp.waitFor;
import static community.CommunityTestSupport.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.activity.CommunityActivity;
import com.galridex.reader.activity.ReportBlockActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.witbox.courses.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Reporting a post from the community feed, a comment and a member; no reason chosen: the error. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    private BackendServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void reportsPostCommentAndMember() throws Exception {
        server = startSignedIn("asha@example.com", settings -> { });
        CommunityActivity community = Robolectric.buildActivity(CommunityActivity.class).setup().get();
        RecyclerView feed = community.findViewById(R.id.rv_feed);
        waitFor(() -> feed.getAdapter().getItemCount() == 5);
        // Without this layout pass row 0 has no view holder to click.
        layOut(root(community));

        // The newest post is Neha's: its report/block dialog opens the report screen for it.
        feed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ib_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_report).performClick();
        // The report screen is the only one started after the dialog click, so the next recorded
        // intent is taken as is.
        Intent reportIntent = shadowOf(community).getNextStartedActivity();
        ReportBlockActivity report = Robolectric.buildActivity(ReportBlockActivity.class, reportIntent).setup().get();

        report.binding.submitButton.performClick();
        assertEquals(report.getString(R.string.please_select_reason), ShadowToast.getTextOfLatestToast());
        // The empty section shows the missing reason is caught before any report is sent.
        assertEquals(0, server.store().section("abuseReports").size());

        submitWithFirstReason(report);
        JsonObject stored = lastReport(1);
        assertEquals("post", stored.get("type").getAsString());
        assertEquals("6571a3f2c9e8b4d1a2f3c105", stored.get("targetId").getAsString());
        // The first reason in the list is stored as Spam.
        assertEquals("Spam", stored.get("reason").getAsString());

        // A comment report carries both the comment id and its post id; the stored record keeps
        // the post under postId.
        submitWithFirstReason(Robolectric.buildActivity(ReportBlockActivity.class, new Intent()
                .putExtra("IS_REPORT_COMMENT", true)
                .putExtra("COMMENT_ID", "6571a3f2c9e8b4d1a2f3d101")
                .putExtra("FEED_ID", "6571a3f2c9e8b4d1a2f3c101")).setup().get());
        assertEquals("comment", lastReport(2).get("type").getAsString());
        assertEquals("6571a3f2c9e8b4d1a2f3c101", lastReport(2).get("postId").getAsString());

        submitWithFirstReason(Robolectric.buildActivity(ReportBlockActivity.class, new Intent()
                .putExtra("IS_REPORT_USER", true)
                .putExtra("userID", "6571a3f2c9e8b4d1a2f31002")).setup().get());
        assertEquals("user", lastReport(3).get("type").getAsString());
        assertEquals("6571a3f2c9e8b4d1a2f31002", lastReport(3).get("targetId").getAsString());
    }

    /**
     * Shared by all three submissions: it lays out so row 0 exists, selects that reason, submits
     * and waits until a dialog is showing.
     */
    private void submitWithFirstReason(ReportBlockActivity report) throws Exception {
        layOut(root(report));
        report.binding.reasonList.findViewHolderForAdapterPosition(0).itemView.performClick();
        report.binding.submitButton.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.dismiss();
        // Resetting drops the remembered latest dialog, so the next call's wait needs a new dialog
        // rather than seeing this one.
        ShadowDialog.reset();
    }

    /**
     * Asserts the section holds exactly count records, proving each submit added one, and returns
     * the newest; for example, count 3 returns index 2.
     */
    private JsonObject lastReport(int count) {
        JsonArray reports = server.store().section("abuseReports");
        assertEquals(count, reports.size());
        return reports.get(count - 1).getAsJsonObject();
    }
}
