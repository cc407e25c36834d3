/*
 * Gives BookmarkListFragment the question-bookmark endpoint and the JSON-to-entity mapping. A
 * click starts an AssessmentLoader with the bookmark's own id.
 */
package activespeaker;

import android.os.AsyncTask;

import com.galridex.reader.entities.BookmarkEntity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.assessment.AssessmentLoader;

/**
 * The quiz questions the user bookmarked. Picking one opens that question in practice form
 * (AssessmentLoader in bookmark mode).
 */
public class QuestionBookmarksFragment extends BookmarkListFragment {

    @Override
    protected String path(Map<String, String> params) {
        // No extra request parameters are added.
        return "bookmark/assessment/questions";
    }

    @Override
    protected void read(JSONObject obj, BookmarkEntity bookmark) throws JSONException {
        // courseId and questionText are required and throw JSONException when missing; a missing
        // assessmentTitle becomes empty.
        bookmark.setCourseId(obj.getString("courseId"));
        bookmark.setItemTitle(obj.optString("assessmentTitle"));
        bookmark.setNotes(obj.getString("questionText"));
    }

    @Override
    public void onBookmarkClick(BookmarkEntity bookmarkEntity) {
        // THREAD_POOL_EXECUTOR lets this load run alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        new AssessmentLoader(getContext(), bookmarkEntity.getId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
