/*
 * path adds type=pdf to the caller's parameter map and returns the bookmarks endpoint. read copies
 * one JSON bookmark into a BookmarkEntity, and onBookmarkClick starts MainPdfReaderActivity with
 * that entity's fields as extras.
 */
package activespeaker;

import android.content.Intent;

import com.galridex.reader.activity.MainPdfReaderActivity;
import com.galridex.reader.entities.BookmarkEntity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's bookmarks in PDF e-books. Picking one opens the downloaded book at that page.
 */
public class PdfBookmarksFragment extends BookmarkListFragment {

    @Override
    protected String path(Map<String, String> params) {
        params.put("type", "pdf");
        return "activities/bookmarks";
    }

    @Override
    protected void read(JSONObject obj, BookmarkEntity bookmark) throws JSONException {
        // getString throws JSONException when documentId, bookId or selected-text is missing; a
        // missing bookTitle becomes an empty string.
        bookmark.setCourseId(obj.getString("documentId"));
        bookmark.setBookId(obj.getString("bookId"));
        bookmark.setItemTitle(obj.optString("bookTitle"));
        bookmark.setNotes(obj.getString("selected-text"));
    }

    @Override
    public void onBookmarkClick(BookmarkEntity bookmarkEntity) {
        Intent intent = new Intent(getContext(), MainPdfReaderActivity.class);
        intent.putExtra("BOOK_ID_EXIST", bookmarkEntity.getBookId());
        intent.putExtra("TITLE", bookmarkEntity.getItemTitle());
        // courseId, filled from documentId in read, is what the reader receives as GO_TO_PAGE.
        intent.putExtra("GO_TO_PAGE", bookmarkEntity.getCourseId());
        startActivity(intent);
    }
}
