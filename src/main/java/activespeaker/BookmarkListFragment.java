/*
 * Loads one kind of bookmark from the backend and lists it. A subclass supplies the request path
 * through path and fills the kind-specific fields through read. LoadTask fetches the entries in
 * the background, builds each one with its id and created date, and hands the finished list to
 * BookmarkAdapter on the main thread. The task starts in onCreateView and is cancelled in
 * onDestroyView, and the empty message changes only through onDataChanged.
 */
package activespeaker;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.entities.BookmarkEntity;
import com.witbox.courses.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapter.BookmarkAdapter;
import app.assessment.AppUtils;
import network.HttpClient;
import network.HttpResponse;

/**
 * One tab of the bookmarks screen: the user's bookmarks of one kind, at most 100, loaded when the
 * view is made. A subclass names the request and reads an entry's own fields.
 */
public abstract class BookmarkListFragment extends Fragment implements BookmarkAdapter.BookmarkClickListener {

    /**
     * The adapter is given this list, and it is refilled in place after a successful load.
     */
    private final ArrayList<BookmarkEntity> bookmarks = new ArrayList<>();
    private BookmarkAdapter adapter;
    private TextView emptyMessage;
    private ProgressBar progressBar;
    /**
     * Kept so onDestroyView can cancel the running load.
     */
    private LoadTask loadTask;

    /** The request's path; params already hold limit and skip. */
    protected abstract String path(Map<String, String> params);

    /** Sets the entry's fields other than its id and created date. */
    protected abstract void read(JSONObject obj, BookmarkEntity bookmark) throws JSONException;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.annotations_fragment, container, false);
        emptyMessage = view.findViewById(R.id.no_data_message);
        progressBar = view.findViewById(R.id.annotation_progress_bar);
        RecyclerView list = view.findViewById(R.id.annotations_recycler_view);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new BookmarkAdapter(getContext(), bookmarks, this);
        list.setAdapter(adapter);
        loadTask = new LoadTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return view;
    }

    @Override
    public void onDestroyView() {
        // A task cancelled this way does not run onPostExecute, so the progress bar and adapter
        // are not touched after the view is gone.
        loadTask.cancel(true);
        super.onDestroyView();
    }

    @Override
    public void onDataChanged() {
        // Shows the message when the list is empty and hides it otherwise.
        emptyMessage.setVisibility(bookmarks.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void openAnnotation(String documentId) {
    }

    /** "true" when the list loaded, "no_internet", or "false". */
    private class LoadTask extends AsyncTask<Void, Void, String> {

        /**
         * Filled on the background thread and copied into bookmarks only on success, so a failed
         * load keeps the old list.
         */
        private final ArrayList<BookmarkEntity> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Checked before any request so a device without a network gets its own message.
            if (!AppUtils.isNetworkAvailable(getContext())) {
                return "no_internet";
            }
            Map<String, String> params = new HashMap<>();
            // One request for the first 100 entries; nothing fetches further pages.
            params.put("limit", "100");
            params.put("skip", "0");
            try {
                // path receives params before the request, so a subclass can add its own
                // parameters there.
                HttpResponse response = HttpClient.get(path(params), params);
                if (response.getStatusCode() != 200) {
                    return "false";
                }
                JSONArray data = new JSONObject(response.getBody()).getJSONArray("data");
                // Created once per load and passed to AppUtils.parseDate with each entry's
                // createdDate.$date string.
                SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.US);
                for (int i = 0; i < data.length(); i++) {
                    JSONObject obj = data.getJSONObject(i);
                    BookmarkEntity bookmark = new BookmarkEntity();
                    bookmark.setId(obj.getString("_id"));
                    // Runs after the id is set and before the date, so read already sees the id.
                    read(obj, bookmark);
                    bookmark.setCreatedDate(AppUtils.parseDate(obj.getJSONObject("createdDate").getString("$date"), format));
                    loaded.add(bookmark);
                }
                return "true";
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                return "false";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            // Only success replaces the list; both failures keep it and show a toast.
            if (result.equals("true")) {
                bookmarks.clear();
                bookmarks.addAll(loaded);
                adapter.setBookmarks(bookmarks);
            } else if (result.equals("no_internet")) {
                Toast.makeText(getContext(), getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
