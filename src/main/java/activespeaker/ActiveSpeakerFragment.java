/*
 * Shows one tab of an e-book list and opens a chosen book in a reader screen. onCreateView reads
 * the tab name, builds the RecyclerView with a BookListAdapter that reports clicks back through
 * openBook, and starts the first load. BooksLoadTask then fetches either the device's stored list
 * or one page from the backend, and hands the books to the adapter on the main thread. The scroll
 * listener and the task share skip, loading and pagingEnabled: skip counts the books already
 * received, loading blocks a second request, and pagingEnabled must be turned on through
 * setPagingEnabled before scrolling fetches more.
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
import com.galridex.reader.activity.FixedFormatReaderActivity;
import com.galridex.reader.activity.MainPdfReaderActivity;
import com.galridex.reader.entities.BookEntity;
import com.witbox.courses.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapter.BookListAdapter;
import network.HttpClient;
import network.HttpResponse;
import offline.OfflineCourseStore;

/**
 * One tab of the e-book list (TAB_NAME: "All eBooks", "Recent" or "Downloaded") with download,
 * removal and reading through BookListAdapter. "All eBooks" loads page by page once paging is
 * on; "Downloaded" lists the books kept on the device and works offline.
 */
public class ActiveSpeakerFragment extends Fragment implements BookListAdapter.BookActionListener {

    /**
     * Used as the limit sent to the backend and returned by getPageSize; skip grows by the number
     * of books actually received, not by this value.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Replaced from the TAB_NAME argument in onCreateView; any value other than "Downloaded" or
     * "Recent" fetches the plain books path.
     */
    public String tabName = "All eBooks";
    /**
     * Holds the first page's books only; later pages go straight to the adapter through
     * appendBooks.
     */
    private final ArrayList<BookEntity> books = new ArrayList<>();
    private BookListAdapter adapter;
    private TextView emptyMessage;
    private ProgressBar progressBar;
    /**
     * Starts false, so only the first page loads until setPagingEnabled(true); an empty page sets
     * it back to false.
     */
    private boolean pagingEnabled;
    /**
     * True from loadBooks until onPostExecute, so the scroll listener does not start a second task
     * while one is running.
     */
    private boolean loading;
    /**
     * Offset of the next page: 0 makes the result replace the list, any other value appends it.
     * After two full pages it is 40.
     */
    private int skip;

    /**
     * The tab name goes into the arguments so onCreateView reads it back, also when the fragment
     * is recreated.
     */
    public static ActiveSpeakerFragment newInstance(String tabName) {
        ActiveSpeakerFragment fragment = new ActiveSpeakerFragment();
        Bundle args = new Bundle();
        args.putString("TAB_NAME", tabName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the current tabName when the key is missing.
        if (getArguments() != null) {
            tabName = getArguments().getString("TAB_NAME", tabName);
        }
        View view = inflater.inflate(R.layout.fragment_book_list, container, false);
        emptyMessage = view.findViewById(R.id.book_list_empty);
        progressBar = view.findViewById(R.id.book_list_progress);
        RecyclerView list = view.findViewById(R.id.book_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        list.setLayoutManager(layoutManager);
        // The adapter starts empty and gets its books through setBooks and appendBooks after each
        // load.
        adapter = new BookListAdapter(getContext(), new ArrayList<>(), this, this);
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Asks for the next page once the last item shows; with 20 items that is position
                // 19. This runs on every scroll step, so the loading check is what stops duplicate
                // requests.
                if (pagingEnabled && !loading && layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                    loadBooks();
                }
            }
        });
        // Each new view starts from the first page, so the first result replaces the list.
        skip = 0;
        loadBooks();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unregisterDownloadReceivers in onPause, so the receivers are registered only
        // while the fragment is resumed.
        adapter.registerDownloadReceivers();
    }

    @Override
    public void onPause() {
        adapter.unregisterDownloadReceivers();
        super.onPause();
    }

    public int getPageSize() {
        return PAGE_SIZE;
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    public void showEmptyMessage() {
        emptyMessage.setVisibility(View.VISIBLE);
    }

    private void loadBooks() {
        // Set before the task starts so a scroll during the request does not queue another load.
        loading = true;
        // The thread pool executor lets this run beside other AsyncTasks instead of waiting on the
        // serial executor.
        new BooksLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** A book entity from the book JSON the backend sends (and the device keeps once downloaded). */
    private BookEntity toBook(JSONObject json) throws JSONException {
        // id, type and title are required and throw JSONException when absent; author, thumbnail
        // and webUrl fall back through optString.
        JSONObject resource = json.getJSONObject("galridex:resource");
        BookEntity book = new BookEntity();
        book.setBookIdExist(resource.getString("id"));
        book.setBookType(resource.getString("type"));
        book.setTitle(resource.getString("title"));
        book.setAuthor(resource.optString("author"));
        book.setThumbnailUrl(resource.optString("thumbnail"));
        book.setWebUrlId(resource.optString("webUrl"));
        // The whole JSON object is kept, not only its resource part.
        book.setBookJsonObject(json.toString());
        // The label follows what the adapter reports as downloaded at the moment the entity is
        // built.
        book.setDonloadStatus(adapter.isBookDownloaded(book.getBookIdExist()) ? "Remove" : "Download");
        return book;
    }

    @Override
    public void openBook(BookEntity book) {
        // A pdf opens only once downloaded; "fixed" and every other type go to the fixed-format
        // reader, with the downloaded state passed as the offline flag.
        boolean downloaded = adapter.isBookDownloaded(book.getBookIdExist());
        if (book.getBookType().equalsIgnoreCase("pdf")) {
            if (downloaded) {
                openPdfBook(book);
            } else {
                Toast.makeText(getContext(), "Download this book to read it.", Toast.LENGTH_SHORT).show();
            }
        } else if (book.getBookType().equalsIgnoreCase("fixed")) {
            openFixedBook(book, downloaded);
        } else {
            openReflowBook(book, downloaded);
        }
    }

    public void openFixedBook(BookEntity book, boolean offline) {
        Intent intent = new Intent(getContext(), FixedFormatReaderActivity.class);
        intent.putExtra("BOOK_ID_EXIST", book.getBookIdExist());
        intent.putExtra("BOOK_WEB_URL", book.getWebUrlId());
        intent.putExtra("TITLE", book.getTitle());
        // Tells the reader whether the book is on the device.
        intent.putExtra("IS_OFFLINE", offline);
        startActivity(intent);
    }

    public void openPdfBook(BookEntity book) {
        // From openBook this path is reached only for downloaded books, so no offline flag is
        // passed.
        Intent intent = new Intent(getContext(), MainPdfReaderActivity.class);
        intent.putExtra("BOOK_ID_EXIST", book.getBookIdExist());
        intent.putExtra("TITLE", book.getTitle());
        startActivity(intent);
    }

    /** Reflowable books are HTML chapters too, read in the same reader. */
    public void openReflowBook(BookEntity book, boolean offline) {
        openFixedBook(book, offline);
    }

    /**
     * Loads the next page of the tab's books: from the backend ("books" or "books/recent"), or
     * for "Downloaded" from the device. Returns the books' JSON, or null on failure.
     */
    private class BooksLoadTask extends AsyncTask<Void, Void, JSONArray> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONArray doInBackground(Void... voids) {
            try {
                // Downloaded books come from the device store for the current user; this branch
                // uses neither skip nor limit.
                if (tabName.equals("Downloaded")) {
                    String stored = OfflineCourseStore.getBookList(ApplicationLevel.getInstance().getUserId(), getContext()).trim();
                    // A blank stored value gives an empty array instead of a parse error;
                    // otherwise the books are under "data".
                    return stored.isEmpty() ? new JSONArray() : new JSONObject(stored).getJSONArray("data");
                }
                Map<String, String> params = new HashMap<>();
                params.put("skip", String.valueOf(skip));
                params.put("limit", String.valueOf(PAGE_SIZE));
                // "Recent" asks for books/recent and every other tab asks for books, both with
                // skip and limit.
                HttpResponse response = HttpClient.get(tabName.equals("Recent") ? "books/recent" : "books", params);
                // Any status but 200 falls through to null, the same as a network or parse error.
                if (response.getStatusCode() == 200) {
                    return new JSONObject(response.getBody()).getJSONArray("data");
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONArray data) {
            // Cleared before the isAdded check, so a later load can start even when this result is
            // dropped.
            loading = false;
            if (!isAdded()) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            // A failed load shows a toast and leaves skip and the list unchanged, so the next
            // scroll to the end asks for the same page again.
            if (data == null) {
                Toast.makeText(getContext(), getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                return;
            }
            ArrayList<BookEntity> page = new ArrayList<>();
            try {
                // An entry that fails to parse ends the loop, and the books read before it are
                // still used.
                for (int i = 0; i < data.length(); i++) {
                    page.add(toBook(data.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (skip == 0) {
                books.clear();
                books.addAll(page);
                adapter.setBooks(books);
            } else {
                adapter.appendBooks(page);
            }
            // Advances by what arrived: a short page of 7 after 20 makes skip 27.
            skip += page.size();
            // An empty page marks the end of the list, so scrolling stops requesting.
            if (page.isEmpty()) {
                pagingEnabled = false;
            }
            // Counts the adapter's items, not this page's, so an empty later page does not show
            // the message while earlier books are listed.
            if (adapter.getItemCount() == 0) {
                showEmptyMessage();
            }
        }
    }
}
