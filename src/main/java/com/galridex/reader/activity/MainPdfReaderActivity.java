/*
 * Switches between two views of a downloaded PDF: the table of contents, drawn by
 * MainPdfReaderTocFragment in toc_container, and a single page rendered to a bitmap. getToc,
 * onTocLoaded, refreshToc and openChapter are public entry points. onTocLoaded also consumes a
 * GO_TO_PAGE extra once, and openChapter opens the file with PdfRenderer for each page it shows.
 * Bookmarks come back from AnnotationsActivity2 as a result, and Back from a page returns to the
 * contents instead of leaving.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.fragments.MainPdfReaderTocFragment;
import com.witbox.courses.R;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.assessment.UserSession2;
import offline.OfflineCourseStore;

/**
 * Reader of a downloaded PDF e-book (<download folder>/<userId>/<BOOK_ID_EXIST>.spk is the PDF):
 * its table of contents, kept with the book when it was downloaded, then the page picked or the
 * one of a bookmark. Extras: BOOK_ID_EXIST, TITLE, GO_TO_PAGE (optional: the page to open).
 */
public class MainPdfReaderActivity extends AppCompatActivity {

    /**
     * Set once from the intent; it names both the book file and the entry looked up in the stored
     * book list.
     */
    private String bookId;
    private View treeView;
    private ImageView pageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_pdf_reader);
        bookId = getIntent().getStringExtra("BOOK_ID_EXIST");
        ((TextView) findViewById(R.id.reader_title)).setText(getIntent().getStringExtra("TITLE"));
        treeView = findViewById(R.id.mainTreeView);
        pageView = findViewById(R.id.page_view);
        // Uses request code 1, but onActivityResult checks only the result code.
        findViewById(R.id.bookmarks_button).setOnClickListener(v -> startActivityForResult(
                new Intent(this, AnnotationsActivity2.class).putExtra("BOOK_ID_EXIST", bookId), 1));
        // On recreation the fragment manager restores the contents fragment, so it is not added
        // again.
        if (savedInstanceState == null) {
            showToc();
        }
    }

    private void showToc() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.toc_container, new MainPdfReaderTocFragment()).commit();
    }

    private File bookFile() {
        String downloadPath = UserSession2.getInstance(this).getDownloadPath("");
        return new File(downloadPath + "/" + ApplicationLevel.getInstance().getUserId() + "/" + bookId + ".spk");
    }

    /** The "toc" array kept with the downloaded book; null when there is none. */
    public String getToc() {
        // The stored list is one JSON string per user; when it is blank, nothing is parsed and
        // there is no contents list.
        String stored = OfflineCourseStore.getBookList(ApplicationLevel.getInstance().getUserId(), this).trim();
        if (stored.isEmpty()) {
            return null;
        }
        try {
            JSONArray books = new JSONObject(stored).getJSONArray("data");
            for (int i = 0; i < books.length(); i++) {
                JSONObject book = books.getJSONObject(i);
                // A book without the resource object or its id throws JSONException, which ends
                // the loop and returns null even if a later entry would match.
                if (book.getJSONObject("galridex:resource").getString("id").equals(bookId)) {
                    JSONArray toc = book.optJSONArray("toc");
                    // A matching book without a toc array gives null, the same as no match.
                    return toc == null ? null : toc.toString();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Shows the TOC, or the GO_TO_PAGE page when the reader was opened at a bookmark. */
    public void onTocLoaded() {
        treeView.setVisibility(View.VISIBLE);
        pageView.setVisibility(View.GONE);
        String page = getIntent().getStringExtra("GO_TO_PAGE");
        if (page != null) {
            // Removing the extra makes the jump happen once, so later calls, such as Back from a
            // page, show the contents instead of reopening that page.
            getIntent().removeExtra("GO_TO_PAGE");
            openChapter(page);
        }
    }

    public void refreshToc() {
        showToc();
    }

    /** Shows the page the TOC entry names (1 is the first page). */
    public void openChapter(String page) {
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(bookFile(), ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(descriptor)) {
            // Entries count pages from 1 but PdfRenderer counts from 0, and the index is clamped:
            // "0" opens the first page, and "999" in a 20-page book opens index 19.
            int index = Math.min(Math.max(Integer.parseInt(page) - 1, 0), renderer.getPageCount() - 1);
            try (PdfRenderer.Page pdfPage = renderer.openPage(index)) {
                int width = getResources().getDisplayMetrics().widthPixels;
                // Keeps the page's aspect ratio at screen width; for example, a 612x792 page on a
                // 1080-pixel-wide screen gives 1080*792/612 = 1397 pixels after integer division.
                int height = width * pdfPage.getHeight() / pdfPage.getWidth();
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // The page renders over the bitmap as it stands, so the white fill is the
                // background behind transparent areas.
                bitmap.eraseColor(Color.WHITE);
                pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                pageView.setImageBitmap(bitmap);
            }
            treeView.setVisibility(View.GONE);
            pageView.setVisibility(View.VISIBLE);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
        }
    }

    /** A bookmark picked in AnnotationsActivity2 (result 1) opens its page. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            openChapter(data.getStringExtra("GO_TO_PAGE"));
        }
    }

    @Override
    public void onBackPressed() {
        // Back from a page shows the contents again, and only Back from the contents leaves the
        // reader.
        if (pageView.getVisibility() == View.VISIBLE) {
            onTocLoaded();
        } else {
            super.onBackPressed();
        }
    }
}
