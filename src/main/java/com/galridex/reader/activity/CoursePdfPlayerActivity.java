/*
 * onCreate wires the screen through setUpItem first, so app and progressBar exist before the
 * secure flag, the watermark or an error toast use them. It then opens one file descriptor and one
 * PdfRenderer, which stay open for the life of the screen and are closed in onDestroy. Each
 * showPage call opens and closes a single page and renders it into a fresh bitmap sized to the
 * screen width.
 */
package com.galridex.reader.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.witbox.courses.R;

import java.io.File;
import java.io.IOException;

/**
 * A course PDF (PATH, a file or content URI; PASS its password, if any) shown page by page with
 * PdfRenderer, opened at GO_TO_PAGE (1 is the first page), with the viewer's name laid over it when
 * ALLOW_WATER_MARK is set. ERROR_MESSAGE (the item is not available now) is shown instead.
 */
public class CoursePdfPlayerActivity extends CourseItemActivity {

    private PdfRenderer renderer;
    private ParcelFileDescriptor descriptor;
    private ImageView pageView;
    private TextView pageLabel;
    /**
     * Zero-based index of the page shown. GO_TO_PAGE is one-based, hence the minus one when the
     * file is opened.
     */
    private int pageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_pdf_player);
        setUpItem(findViewById(R.id.next_item_label), findViewById(R.id.prev_item_label),
                findViewById(R.id.view_seperator), findViewById(R.id.progress_bar));
        if (app.isSecureModeEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        ((TextView) findViewById(R.id.txt_title)).setText(getIntent().getStringExtra("TITLE"));
        findViewById(R.id.ib_back).setOnClickListener(v -> finish());
        pageView = findViewById(R.id.pdf_page);
        pageLabel = findViewById(R.id.page_label);
        // The page buttons are wired before the availability check. If no renderer exists,
        // showPage returns at once and the buttons do nothing.
        findViewById(R.id.prev_page).setOnClickListener(v -> showPage(pageIndex - 1));
        findViewById(R.id.next_page).setOnClickListener(v -> showPage(pageIndex + 1));

        // An unavailable item stops here, so no file is opened and renderer stays null.
        if (showUnavailable()) {
            return;
        }

        if (getIntent().getBooleanExtra("ALLOW_WATER_MARK", false)) {
            addWatermark(findViewById(R.id.pdf_container));
        }

        try {
            String path = getIntent().getStringExtra("PATH");
            // A path starting with content is resolved through the content resolver. Any other
            // string is opened as a plain file path.
            descriptor = path.startsWith("content")
                    ? getContentResolver().openFileDescriptor(Uri.parse(path), "r")
                    : ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
            String password = getIntent().getStringExtra("PASS");
            // A null or empty PASS opens the document without a password.
            renderer = password == null || password.isEmpty()
                    ? new PdfRenderer(descriptor)
                    : new PdfRenderer(descriptor, new LoadParams.Builder().setPassword(password).build());
            showPage(getIntent().getIntExtra("GO_TO_PAGE", 1) - 1);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            onError(app.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"));
        }
    }

    private void showPage(int index) {
        // Out-of-range indexes are ignored, so next on the last page and previous on the first
        // page do nothing.
        if (renderer == null || index < 0 || index >= renderer.getPageCount()) {
            return;
        }
        pageIndex = index;
        PdfRenderer.Page page = renderer.openPage(index);
        int width = getResources().getDisplayMetrics().widthPixels;
        // The height keeps the page's aspect ratio at screen width, and the long product avoids
        // int overflow before the division. A width of 1080 and a 612×792 page give 1080*792/612 =
        // 1397.
        int height = (int) ((long) width * page.getHeight() / page.getWidth());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The bitmap is filled white first, so areas the page does not paint do not stay
        // transparent.
        bitmap.eraseColor(Color.WHITE);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        // PdfRenderer allows only one open page at a time, so the page is closed before the next
        // showPage call.
        page.close();
        pageView.setImageBitmap(bitmap);
        pageLabel.setText((index + 1) + " / " + renderer.getPageCount());
    }

    @Override
    protected void onDestroy() {
        // The renderer is closed before the descriptor it reads from.
        if (renderer != null) {
            renderer.close();
        }
        try {
            if (descriptor != null) {
                descriptor.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
