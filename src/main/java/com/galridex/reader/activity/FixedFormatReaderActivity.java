/*
 * onCreate sets the two public static flags from IS_OFFLINE, then adds FixedFormatTocFragment. The
 * public setters keep the book description, sample section ids and chapter ids, and
 * isChapterAvailable reads the first two. openChapter is the single way into a chapter, both for
 * the TOC and for bookmark results. Offline it reads the chapter file from the book folder, and
 * online it fetches the chapter with ChapterLoadTask. Both paths end in showChapter, which swaps
 * the tree for the chapter WebView. Back first returns from a chapter to the tree, then leaves the
 * screen.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.fragments.FixedFormatTocFragment;
import com.witbox.courses.R;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.assessment.UserSession2;
import network.HttpClient;
import network.HttpResponse;

/**
 * Reader of a fixed-format e-book: its table of contents (FixedFormatTocFragment), then the
 * chapter picked, or the one of a bookmark. Extras: BOOK_ID_EXIST, BOOK_WEB_URL, TITLE, IS_OFFLINE. A downloaded book
 * (IS_OFFLINE) reads its TOC and chapters from the unpacked book folder; the backend lets only
 * purchased books be downloaded. Online, the book description says whether the user bought the
 * book; without a purchase only its sample chapters open, and the backend refuses the others.
 */
public class FixedFormatReaderActivity extends AppCompatActivity {

    /** Whether the TOC fragment loads the book description (purchase, samples) first. */
    public static boolean needsBookDescription;
    /** Whether the TOC comes from the downloaded book instead of the backend. */
    public static boolean hasLocalToc;

    private String bookId;
    private boolean offline;
    /**
     * Book description JSON. While it is null, isChapterAvailable treats the book as not
     * purchased.
     */
    private JSONObject bookAsset;
    /**
     * Empty until set, so online with no samples every chapter is refused.
     */
    private JSONArray sampleSectionIds = new JSONArray();
    private JSONArray chapterIds = new JSONArray();
    private View treeView;
    private WebView chapterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fixed_format_reader);
        bookId = getIntent().getStringExtra("BOOK_ID_EXIST");
        offline = getIntent().getBooleanExtra("IS_OFFLINE", false);
        // The flags are static, so they keep the values of the last reader opened until another
        // one sets them.
        hasLocalToc = offline;
        needsBookDescription = !offline;
        ((TextView) findViewById(R.id.reader_title)).setText(getIntent().getStringExtra("TITLE"));
        treeView = findViewById(R.id.mainTreeView);
        chapterView = findViewById(R.id.chapter_view);
        // Request code 1; onActivityResult looks only at the result code.
        findViewById(R.id.bookmarks_button).setOnClickListener(v -> startActivityForResult(
                new Intent(this, AnnotationsActivity2.class).putExtra("BOOK_ID_EXIST", bookId), 1));
        // On recreation the fragment manager restores the TOC fragment, so it is added only once.
        if (savedInstanceState == null) {
            showToc();
        }
    }

    private void showToc() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.toc_container, new FixedFormatTocFragment()).commit();
    }

    /** The unpacked book: <download folder>/<userId>/<bookId>. */
    private File bookFolder() {
        // The path is the download path, then the user id, then the book id. User 42 and book 7
        // give <download path>/42/7.
        String downloadPath = UserSession2.getInstance(this).getDownloadPath("");
        return new File(downloadPath + "/" + ApplicationLevel.getInstance().getUserId() + "/" + bookId);
    }

    /** The TOC array of the downloaded book ("toc.json"); null when it cannot be read. */
    public String getLocalToc() {
        try {
            // Returns the raw file text and leaves parsing to the caller.
            return FileUtils.readFileToString(new File(bookFolder(), "toc.json"), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setChapterIds(JSONArray chapterIds) {
        this.chapterIds = chapterIds;
    }

    public void setBookAsset(JSONObject bookAsset) {
        this.bookAsset = bookAsset;
    }

    public void setSampleSectionIds(JSONArray sampleSectionIds) {
        this.sampleSectionIds = sampleSectionIds;
    }

    public void onTocLoaded() {
        treeView.setVisibility(View.VISIBLE);
        chapterView.setVisibility(View.GONE);
    }

    public void refreshToc() {
        showToc();
    }

    /** A chapter opens offline, when the book is purchased, or when it is one of the samples. */
    public boolean isChapterAvailable(String cid) {
        // A purchase or offline mode skips the sample check. Otherwise cid must exactly equal one
        // sample id in its string form.
        if (offline || (bookAsset != null && bookAsset.optBoolean("isPurchased", false))) {
            return true;
        }
        for (int i = 0; i < sampleSectionIds.length(); i++) {
            if (cid.equals(sampleSectionIds.optString(i))) {
                return true;
            }
        }
        return false;
    }

    public void openChapter(String cid) throws JSONException {
        if (!isChapterAvailable(cid)) {
            Toast.makeText(this, "Buy this book to read this chapter.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (offline) {
            // The chapter file is <cid>.html in the book folder. A missing file passes null, which
            // showChapter turns into an error toast.
            File chapter = new File(bookFolder(), cid + ".html");
            showChapter(chapter.exists() ? readChapterFile(chapter) : null);
        } else {
            // The fetch runs on the thread pool, and its result returns on the main thread in
            // onPostExecute.
            new ChapterLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cid);
        }
    }

    private String readChapterFile(File chapter) {
        try {
            return FileUtils.readFileToString(chapter, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void showChapter(String html) {
        if (html == null) {
            Toast.makeText(this, getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
            return;
        }
        // With a null base URL, relative links and images in the chapter HTML have nothing to
        // resolve against.
        chapterView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        treeView.setVisibility(View.GONE);
        chapterView.setVisibility(View.VISIBLE);
    }

    /** A bookmark picked in AnnotationsActivity2 (result 1) opens its chapter. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, including a cancel, is ignored. The bookmark's chapter id arrives
        // in GO_TO_PAGE.
        if (resultCode == 1) {
            try {
                openChapter(data.getStringExtra("GO_TO_PAGE"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While a chapter is showing, back returns to the tree instead of closing the reader.
        if (chapterView.getVisibility() == View.VISIBLE) {
            onTocLoaded();
        } else {
            super.onBackPressed();
        }
    }

    /** Fetches a chapter's HTML ("content"); null when the backend refuses it or fails. */
    private class ChapterLoadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... cid) {
            try {
                // Sent with an empty parameter map; the chapter id travels in the path.
                HttpResponse response = HttpClient.get("books/" + bookId + "/chapters/" + cid[0], new HashMap<>());
                // Any status other than 200 falls through to null, just like a network or JSON
                // failure, and ends in the error toast.
                if (response.getStatusCode() == 200) {
                    return new JSONObject(response.getBody()).getString("content");
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String html) {
            showChapter(html);
        }
    }
}
