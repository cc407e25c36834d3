/*
 * Lists the user's library items in a grid and opens the chosen one. onCreateView builds the
 * CourseListAdapter and calls load, which cancels any running LoadTask before starting a new one.
 * onResume calls load again only when one of the two static flags is set, and clears both first.
 * LoadTask fetches the entries and parses each with AppUtils.parseBookEntity, using the
 * UserSession2 instance and its country, then replaces the list on the main thread. Clicks arrive
 * through the adapter's listener, and startDownload runs a CertificateTask for the given id.
 */
package activespeaker;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.CourseTocActivity2;
import com.galridex.reader.activity.MyPackageCoursesActivity;
import com.galridex.reader.entities.BookEntity;
import com.witbox.courses.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adapter.CourseListAdapter;
import app.assessment.AppUtils;
import app.assessment.CertificateTask;
import app.assessment.UserSession2;
import network.HttpClient;
import network.HttpResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The library's courses and packages (GET v1/users/circleData/get, type courses). A course opens
 * its contents, a package its course grid. The list reloads when shown again after a course's
 * progress changed or the library changed (the two flags below, set by those screens).
 */
public class CourseProgressState extends Fragment implements CourseListAdapter.OnCourseClickListener {

    /** A course's progress changed since the list was loaded. */
    public static boolean progressChanged = false;
    /** A course was added to or removed from the library since the list was loaded. */
    public static boolean refreshCourses = false;

    /**
     * Given to the adapter and refilled in place after each successful load.
     */
    private final ArrayList<BookEntity> courses = new ArrayList<>();
    private CourseListAdapter adapter;
    private ProgressBar progressBar;
    private TextView emptyText;
    /**
     * Kept so load can cancel a task that is still running before it starts the next one.
     */
    private LoadTask loadTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.course_progress_state, container, false);
        RecyclerView list = root.findViewById(R.id.library_course_list);
        progressBar = root.findViewById(R.id.library_progress_bar);
        emptyText = root.findViewById(R.id.library_empty_text);
        // The column count comes from an integer resource, so it can differ between screen
        // configurations.
        list.setLayoutManager(new GridLayoutManager(requireContext(),
                getResources().getInteger(R.integer.store_courses_columns_count_list)));
        adapter = new CourseListAdapter(requireContext(), this, courses, false);
        list.setAdapter(adapter);
        load();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both flags are cleared before the reload, so one reload covers a change to either or
        // both.
        if (progressChanged || refreshCourses) {
            progressChanged = false;
            refreshCourses = false;
            load();
        }
    }

    private void load() {
        if (loadTask != null) {
            // A cancelled task does not run onPostExecute, so an older result cannot overwrite a
            // newer one.
            loadTask.cancel(true);
        }
        loadTask = new LoadTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onCourseClick(BookEntity book) {
        ApplicationLevel app = ApplicationLevel.getInstance();
        // Expired items stop here with a toast and open nothing.
        if (book.isExpired()) {
            Toast.makeText(requireContext(), app.getLocalizedString(R.string.course_expired_msg, "course_expired_msg"), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent;
        // Compared without case; anything other than "package" is opened as a course.
        if ("package".equalsIgnoreCase(book.getProductType())) {
            intent = new Intent(requireContext(), MyPackageCoursesActivity.class);
            intent.putExtra("PACKAGE_ID", book.getBookId());
            intent.putExtra("PACKAGE_TITLE", book.getTitle());
        } else {
            intent = new Intent(requireContext(), CourseTocActivity2.class);
            // Courses from this list open as not downloaded and not a sample, and allowOffLine
            // decides whether their items may be downloaded.
            intent.putExtra("IS_DOWNLOADED", false);
            intent.putExtra("IS_ITEM_DOWNLOADABLE", book.isAllowOffLine());
            intent.putExtra("TITLE", book.getTitle());
            intent.putExtra("COURSE_ID", book.getBookId());
            intent.putExtra("COURSE_TYPE", book.getCourseType());
            intent.putExtra("IS_SAMPLE", false);
            intent.putExtra("VALIDITY_TYPE", book.getValidityType());
        }
        startActivity(intent);
    }

    @Override
    public void onFilterSelected(String filterName, int categoryLevel) {
    }

    @Override
    public void onSdCardSelected(BookEntity book) {
    }

    @Override
    public void startDownload(String bookId, int flag) {
        // Runs on the thread pool, so it does not queue behind tasks on the serial executor.
        new CertificateTask(requireContext(), bookId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onFilterDismissed(String filterId, int categoryLevel) {
    }

    private class LoadTask extends AsyncTask<Void, Void, List<BookEntity>> {

        /**
         * Taken on the main thread in onPreExecute, where requireContext is valid, and used in the
         * background to get UserSession2.
         */
        private Context appContext;

        @Override
        protected void onPreExecute() {
            appContext = requireContext().getApplicationContext();
            progressBar.setVisibility(View.VISIBLE);
            // Hides any earlier empty or error text while the new load runs.
            emptyText.setVisibility(View.GONE);
        }

        @Override
        protected List<BookEntity> doInBackground(Void... voids) {
            Map<String, String> params = new HashMap<>();
            params.put("type", "courses");
            // One request for up to 500 entries from the start; nothing fetches further pages.
            params.put("limit", "500");
            params.put("skip", "0");
            params.put("apiVersion", "5");
            try {
                HttpResponse response = HttpClient.get("v1/users/circleData/get", params, true);
                if (response.getStatusCode() != 200) {
                    return null;
                }
                UserSession2 session = UserSession2.getInstance(appContext);
                // The entries sit in a data array nested inside the response's data object.
                JSONArray array = new JSONObject(response.getBody()).getJSONObject("data").getJSONArray("data");
                List<BookEntity> result = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    // The same session and country are used for every entry.
                    result.add(AppUtils.parseBookEntity(session, array.getJSONObject(i), session.getCountry()));
                }
                return result;
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<BookEntity> result) {
            if (!isAdded()) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            ApplicationLevel app = ApplicationLevel.getInstance();
            // A failed load shows the error in the empty-text view instead of a toast and keeps
            // the old list.
            if (result == null) {
                emptyText.setText(app.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"));
                emptyText.setVisibility(View.VISIBLE);
                return;
            }
            courses.clear();
            courses.addAll(result);
            adapter.updateCourses(courses);
            // The adapter is updated before this check, so an empty result also clears the old
            // entries.
            if (result.isEmpty()) {
                emptyText.setText(app.getLocalizedString(R.string.library_empty_msg, "library_empty_msg"));
                emptyText.setVisibility(View.VISIBLE);
            }
        }
    }
}
