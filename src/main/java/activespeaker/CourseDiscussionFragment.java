/*
 * Shows a course's or course item's discussion as plain text rows and lets the user post to it.
 * onCreateView reads COURSE_ID, ITEM_ID and IS_SAMPLE, builds an ArrayAdapter over rows and starts
 * LoadTask. LoadTask fetches posts and turns each into a row of user name, newline, text. PostTask
 * sends the trimmed text; on success it clears the box and runs LoadTask again so the new post
 * shows.
 */
package activespeaker;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.DiscussionEntity;
import com.witbox.courses.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.assessment.AppUtils;
import network.HttpClient;
import network.HttpResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The discussion of a course, or of one of its items (argument ITEM_ID, "" for the whole course):
 * its posts, newest first (GET activities/organization/{orgId}), and a box to start a new one
 * (POST courses/{id}/discussions). A sample course is read only.
 */
public class CourseDiscussionFragment extends Fragment {

    /**
     * Backs the ArrayAdapter directly; it is refilled in place and followed by
     * notifyDataSetChanged.
     */
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ProgressBar progressBar;
    private TextView emptyView;
    private EditText postInput;
    private Button postButton;
    private String courseId;
    /**
     * Defaults to an empty string when ITEM_ID is absent, and is sent as courseItemId in both
     * requests.
     */
    private String itemId;
    private ApplicationLevel app;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.course_discussion_fragment, container, false);
        app = ApplicationLevel.getInstance();
        // requireArguments throws when the fragment was created without arguments.
        Bundle args = requireArguments();
        courseId = args.getString("COURSE_ID");
        itemId = args.getString("ITEM_ID", "");
        progressBar = root.findViewById(R.id.progress_bar);
        emptyView = root.findViewById(R.id.no_data_text);
        postInput = root.findViewById(R.id.post_input);
        postButton = root.findViewById(R.id.post_button);
        ListView list = root.findViewById(R.id.discussion_list);
        // Each row uses review_row and writes its string into the review_text view.
        adapter = new ArrayAdapter<>(requireContext(), R.layout.review_row, R.id.review_text, rows);
        list.setAdapter(adapter);
        postInput.setHint(app.getLocalizedString(R.string.start_discussion_hint, "start_discussion_hint"));
        postButton.setText(app.getLocalizedString(R.string.post, "post"));
        // Hides only the post area; loading still runs for a sample course.
        if (args.getBoolean("IS_SAMPLE", false)) {
            root.findViewById(R.id.post_container).setVisibility(View.GONE);
        }
        postButton.setOnClickListener(v -> {
            // Trimmed, so a blank or whitespace-only entry sends nothing.
            String text = postInput.getText().toString().trim();
            if (!text.isEmpty()) {
                new PostTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, text);
            }
        });
        new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return root;
    }

    private class LoadTask extends AsyncTask<Void, Void, List<String>> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<String> doInBackground(Void... voids) {
            Map<String, String> params = new HashMap<>();
            // One request for the first 50 posts; nothing fetches further pages.
            params.put("limit", "50");
            params.put("skip", "0");
            params.put("courseId", courseId);
            params.put("courseItemId", itemId);
            try {
                // Posts are requested from the organisation's activities and narrowed by courseId
                // and courseItemId.
                HttpResponse response = HttpClient.get("activities/organization/" + app.getOrganisationId(), params, true);
                if (response.getStatusCode() != 200) {
                    return null;
                }
                JSONArray posts = new JSONObject(response.getBody()).getJSONArray("data");
                List<String> result = new ArrayList<>();
                for (int i = 0; i < posts.length(); i++) {
                    DiscussionEntity post = AppUtils.parseDiscussion(posts.getJSONObject(i));
                    result.add(post.getUserName() + "\n" + post.getText());
                }
                return result;
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<String> result) {
            // The result is dropped once the fragment is detached, because requireContext would
            // throw.
            if (!isAdded()) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            // A failure keeps the previous rows.
            if (result == null) {
                Toast.makeText(requireContext(), app.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                return;
            }
            rows.clear();
            rows.addAll(result);
            adapter.notifyDataSetChanged();
            // Set on each load so the localized text is in place before the view becomes visible.
            emptyView.setText(app.getLocalizedString(R.string.no_discussions, "no_discussions"));
            emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private class PostTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // Disabled while the post is in flight so a second tap cannot send the same text
            // again.
            postButton.setEnabled(false);
        }

        @Override
        protected Boolean doInBackground(String... texts) {
            Map<String, String> params = new HashMap<>();
            params.put("text", texts[0]);
            params.put("courseItemId", itemId);
            try {
                // Only status 200 counts as posted.
                return HttpClient.post("courses/" + courseId + "/discussions", params).getStatusCode() == 200;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean posted) {
            if (!isAdded()) {
                return;
            }
            postButton.setEnabled(true);
            // On success the box is cleared and the list reloaded; on failure the text stays so it
            // can be sent again.
            if (posted) {
                postInput.setText("");
                new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                Toast.makeText(requireContext(), app.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
