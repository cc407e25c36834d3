/*
 * Fetches the community feed and shows it in a RecyclerView through FeedAdapter, with a link to
 * BlockedUsersActivity. FeedTask runs on every onResume, after any earlier task is cancelled, so
 * coming back from the blocked-members screen reloads the list. onDestroyView also cancels it. The
 * task parses each entry with AppUtils.parseDiscussion in the background and swaps in the whole
 * list on the main thread.
 */
package activespeaker;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.BlockedUsersActivity;
import com.galridex.reader.entities.DiscussionEntity;
import com.witbox.courses.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import adapter.FeedAdapter;
import app.assessment.AppUtils;
import network.HttpClient;
import network.HttpResponse;

/**
 * The community feed: the organisation's posts, newest first, without those of blocked members,
 * and the way to the blocked-members list. Reloaded each time it is shown again.
 */
public class CommunityFeedFragment extends Fragment {

    /**
     * Given to the adapter and refilled in place on each successful load.
     */
    private final ArrayList<DiscussionEntity> feeds = new ArrayList<>();
    private FeedAdapter feedAdapter;
    private ProgressBar progressBar;
    /**
     * Holds the latest task so onResume and onDestroyView can cancel it.
     */
    private FeedTask feedTask;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community_feed, container, false);
        progressBar = view.findViewById(R.id.pb_feed);
        RecyclerView list = view.findViewById(R.id.rv_feed);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        feedAdapter = new FeedAdapter(requireActivity(), feeds);
        list.setAdapter(feedAdapter);
        TextView blockedUsers = view.findViewById(R.id.txt_blocked_users);
        blockedUsers.setText(ApplicationLevel.getInstance().getLocalizedString(R.string.blocked_users, "blocked_users"));
        blockedUsers.setOnClickListener(v -> startActivity(new Intent(requireContext(), BlockedUsersActivity.class)));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A load still running from an earlier resume is cancelled, so only the newest result
        // reaches the list.
        if (feedTask != null) {
            feedTask.cancel(true);
        }
        feedTask = new FeedTask();
        // execute runs on AsyncTask's serial executor, so this task waits behind others queued
        // there.
        feedTask.execute();
    }

    @Override
    public void onDestroyView() {
        // Cancelling keeps onPostExecute from touching the progress bar after the view is gone.
        if (feedTask != null) {
            feedTask.cancel(true);
        }
        super.onDestroyView();
    }

    private class FeedTask extends AsyncTask<Void, Void, ArrayList<DiscussionEntity>> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<DiscussionEntity> doInBackground(Void... voids) {
            try {
                HttpResponse response = HttpClient.get("feeds", new HashMap<>(), true);
                // Any status but 200, and any network or parse error, give null.
                if (response.getStatusCode() != 200) {
                    return null;
                }
                JSONArray data = new JSONObject(response.getBody()).getJSONArray("data");
                ArrayList<DiscussionEntity> loaded = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    loaded.add(AppUtils.parseDiscussion(data.getJSONObject(i)));
                }
                return loaded;
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<DiscussionEntity> loaded) {
            progressBar.setVisibility(View.GONE);
            // On failure the old list stays and a toast is shown.
            if (loaded == null) {
                Toast.makeText(requireContext(), ApplicationLevel.getInstance().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                return;
            }
            // The whole list is replaced, not appended.
            feeds.clear();
            feeds.addAll(loaded);
            feedAdapter.updateData(feeds);
        }
    }
}
