/*
 * Binds course cards and downloads course packages. The adapter keeps its own copy of the course
 * list, and findCourse and courseType search it by id, so isCourseDownloaded, isDownloadAvailable
 * and onFolderSelected only know courses currently shown. UserSession2 holds one download path per
 * course type: a content URI is an SD card tree chosen through onFolderSelected, and a plain path
 * is a local directory. CourseDownloadTask fetches a package archive on a pool thread, unpacks it
 * and records the download directory if none was set. On success it refreshes the grid and opens
 * the course through the listener.
 */
package adapter;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.BookEntity;
import com.witbox.courses.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

import app.assessment.ApiEndpoint;
import app.assessment.ApiUrlProvider;
import app.assessment.AppUtils;
import app.assessment.DownloadUtils;
import app.assessment.UserSession2;
import network.HttpClient;

/**
 * A grid of courses (a package's courses, the library's courses): cover, title and whether the
 * course has expired, with a certificate button for courses that carry one and a folder button for
 * SD card courses not found yet. Also knows which courses are on the device and downloads a
 * whole course (GET offline/courses/{id}/package, unpacked into <download dir>/<userId>/<id>).
 */
public class CourseListAdapter extends RecyclerView.Adapter<CourseListAdapter.CourseViewHolder> {

    public interface OnCourseClickListener {
        void onCourseClick(BookEntity book);

        void onFilterSelected(String filterName, int categoryLevel);

        void onSdCardSelected(BookEntity book);

        void startDownload(String bookId, int flag);

        void onFilterDismissed(String filterId, int categoryLevel);
    }

    private final Context context;
    private final OnCourseClickListener listener;
    private final List<BookEntity> courses;
    private final UserSession2 prefs;
    private final ApplicationLevel app;

    /** filtersEnabled: a category filter row above the grid (the package screen shows none). */
    public CourseListAdapter(Context context, OnCourseClickListener listener, ArrayList<BookEntity> courses, boolean filtersEnabled) {
        this.context = context;
        this.listener = listener;
        // Copied, so later changes to the caller's list do not reach the adapter; updateCourses is
        // the way to replace the contents.
        this.courses = new ArrayList<>(courses);
        this.prefs = UserSession2.getInstance(context);
        this.app = ApplicationLevel.getInstance();
    }

    public void updateCourses(List<BookEntity> newCourses) {
        // Replaces the contents in place because the field is final; every row then rebinds.
        courses.clear();
        courses.addAll(newCourses);
        notifyDataSetChanged();
    }

    /**
     * Linear search by id that returns the first match, or null when the id is not in the current
     * list.
     */
    private BookEntity findCourse(String courseId) {
        for (BookEntity book : courses) {
            if (book.getBookId().equals(courseId)) {
                return book;
            }
        }
        return null;
    }

    /**
     * Returns an empty type for unknown ids, so the path lookup still gets a non-null key.
     */
    private String courseType(String courseId) {
        BookEntity book = findCourse(courseId);
        return book == null ? "" : book.getCourseType();
    }

    /** True when the course's files are on the device (or on the chosen SD card folder). */
    public boolean isCourseDownloaded(String courseId) {
        // A content URI is checked through the document tree for a child named after the id. A
        // file path is checked for <path>/<userId>/<id>/<id>.enc; for example, path /data/dl, user
        // 7 and course 42 give /data/dl/7/42/42.enc. An empty path means nothing is downloaded for
        // that type.
        String path = prefs.getDownloadPath(courseType(courseId));
        if (path.startsWith("content")) {
            DocumentFile root = DocumentFile.fromTreeUri(context, Uri.parse(path));
            // fromTreeUri may give null, and findFile only looks at direct children of the tree,
            // matching them by name.
            return root != null && root.findFile(courseId) != null;
        }
        if (path.isEmpty()) {
            return false;
        }
        return new File(path + File.separator + app.getUserId() + File.separator + courseId, courseId + ".enc").exists();
    }

    /**
     * False both for unknown ids and for courses without offline access.
     */
    public boolean isDownloadAvailable(String courseId) {
        BookEntity book = findCourse(courseId);
        return book != null && book.isAllowOffLine();
    }

    public void showNoInternetMessage() {
        Toast.makeText(context, app.getLocalizedString(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
    }

    public void showUnavailableMessage() {
        Toast.makeText(context, app.getLocalizedString(R.string.course_download_unavailable, "course_download_unavailable"), Toast.LENGTH_SHORT).show();
    }

    /** The SD card folder the user picked for a course: kept as that course type's folder. */
    public void onFolderSelected(Uri treeUri, String courseId) {
        BookEntity book = findCourse(courseId);
        // The folder is stored per course type, so one pick applies to every course of that type.
        prefs.setDownloadPath(treeUri.toString(), courseType(courseId));
        // Rebinding hides the folder button on courses that are now found in the picked tree.
        notifyDataSetChanged();
        // Opens the course only if the picked folder really holds it; a wrong folder stays saved,
        // and the unavailable toast is shown.
        if (book != null && isCourseDownloaded(courseId)) {
            listener.onCourseClick(book);
        } else {
            showUnavailableMessage();
        }
    }

    public void downloadCourse(BookEntity book) {
        // THREAD_POOL_EXECUTOR lets several downloads run at once instead of queueing behind each
        // other on the serial executor.
        new CourseDownloadTask(book).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CourseViewHolder(LayoutInflater.from(context).inflate(R.layout.course_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CourseViewHolder holder, int position) {
        holder.bind(courses.get(position));
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    class CourseViewHolder extends RecyclerView.ViewHolder {

        private final ImageView coverView;
        private final TextView titleView;
        private final TextView statusView;
        private final Button certificateButton;
        private final Button folderButton;

        CourseViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.course_cover);
            titleView = itemView.findViewById(R.id.course_title);
            statusView = itemView.findViewById(R.id.course_status);
            certificateButton = itemView.findViewById(R.id.certificate_button);
            folderButton = itemView.findViewById(R.id.choose_folder_button);
        }

        /**
         * Every listener and visibility is set again on each bind because holders are recycled
         * across courses.
         */
        void bind(BookEntity book) {
            titleView.setText(book.getTitle());
            Glide.with(context).load(book.getThumbnailUrl()).placeholder(R.drawable.ic_placeholder_courses_1).into(coverView);
            if (book.isExpired()) {
                statusView.setText(app.getLocalizedString(R.string.expired_label, "expired_label"));
                statusView.setVisibility(View.VISIBLE);
            } else {
                statusView.setVisibility(View.GONE);
            }
            boolean hasCertificate = false;
            try {
                // An empty JSON string skips parsing, and malformed JSON falls into the catch, so
                // the button stays hidden.
                hasCertificate = !book.getBookJsonObject().isEmpty()
                        && new JSONObject(book.getBookJsonObject()).optBoolean("certificateAvailable", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            certificateButton.setVisibility(hasCertificate ? View.VISIBLE : View.GONE);
            // The certificate button reuses startDownload with flag 0.
            certificateButton.setOnClickListener(v -> listener.startDownload(book.getBookId(), 0));
            // The folder button appears only for SD card courses not found under the saved path,
            // including a type that has no saved path yet.
            boolean sdcardMissing = book.getCourseType().equalsIgnoreCase("sdcard") && !isCourseDownloaded(book.getBookId());
            folderButton.setVisibility(sdcardMissing ? View.VISIBLE : View.GONE);
            folderButton.setOnClickListener(v -> listener.onSdCardSelected(book));
            itemView.setOnClickListener(v -> listener.onCourseClick(book));
        }
    }

    private class CourseDownloadTask extends AsyncTask<Void, Void, Boolean> {

        private final BookEntity book;

        CourseDownloadTask(BookEntity book) {
            this.book = book;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground starts.
            Toast.makeText(context, app.getLocalizedString(R.string.course_download_started, "course_download_started"), Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The archive is saved as <download dir>/<userId>/<id>.spk, beside the folder it is
            // unpacked into.
            String downloadDir = DownloadUtils.getDownloadDir(context);
            String userDir = downloadDir + File.separator + app.getUserId();
            File archive = new File(userDir, book.getBookId() + ".spk");
            try {
                String url = ApiUrlProvider.INSTANCE.getApiUrl(ApiEndpoint.BASE_URL.name()) + "offline/courses/"
                        + book.getBookId() + "/package?deviceId=" + AppUtils.getDeviceId(context)
                        + "&authToken=" + app.getSessionId();
                // try-with-resources closes the network stream even when copying fails.
                try (InputStream in = HttpClient.openStream(new URL(url))) {
                    FileUtils.copyInputStreamToFile(in, archive);
                }
                String courseDir = userDir + File.separator + book.getBookId();
                try (ZipFile zipFile = new ZipFile(archive)) {
                    Enumeration<? extends ZipEntry> entries = zipFile.entries();
                    while (entries.hasMoreElements()) {
                        // Each entry is extracted under <userDir>/<id>, and that directory is
                        // passed both as a File and as a path string.
                        DownloadUtils.extractEntry(zipFile, entries.nextElement(), new File(courseDir), courseDir);
                    }
                }
                // The archive is removed after unpacking, and the catch removes it as well, so a
                // partial download is not left behind.
                archive.delete();
                // Only fills an empty path, so an SD card folder already saved for this type is
                // kept.
                if (prefs.getDownloadPath(book.getCourseType()).isEmpty()) {
                    prefs.setDownloadPath(downloadDir, book.getCourseType());
                }
                // Success means the unpacked package holds <id>.enc, the file isCourseDownloaded
                // looks for; an archive without it returns false.
                return new File(courseDir, book.getBookId() + ".enc").exists();
            } catch (Exception e) {
                e.printStackTrace();
                archive.delete();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean downloaded) {
            // onPostExecute runs on the main thread, so rebinding and calling the listener are
            // allowed here.
            if (downloaded) {
                notifyDataSetChanged();
                listener.onCourseClick(book);
            } else {
                Toast.makeText(context, app.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
