/*
 * Adds nothing to AssessmentLoader. It passes the context and the next bookmark's id straight to
 * the loader's constructor, so all behaviour comes from the loader.
 */
package core;

import android.content.Context;

import app.assessment.AssessmentLoader;

/**
 * Opens the next bookmarked question in practice form: the loader's bookmark mode, started from
 * the player showing the current bookmark (which the loader closes before opening the next).
 */
public class NextBookmarkTask extends AssessmentLoader {

    public NextBookmarkTask(Context context, String nextBookmarkId) {
        super(context, nextBookmarkId);
    }
}
