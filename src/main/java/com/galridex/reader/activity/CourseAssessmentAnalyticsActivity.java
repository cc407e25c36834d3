/*
 * Reuses its parent's whole report screen, including the request sent with courseId, and changes
 * only how solutions open. openSolutions builds the loader from the course id and the caller's
 * extras COURSE_TYPE, BOOKMARK_SUPPORT, IS_COURSE_DOWNLOADED, IS_CONTROLLED_FLOW, INDEX and
 * IS_COMPLETED. Each boolean defaults to false when its extra is missing.
 */
package com.galridex.reader.activity;

import android.os.AsyncTask;

import app.assessment.AssessmentLoader;

/**
 * The result of an assessment inside a course (see AssessmentAnalyticsActivity). Its report is
 * asked for with the course id, and "View solutions" reopens the assessment in review form with
 * the course context the caller passed.
 */
public class CourseAssessmentAnalyticsActivity extends AssessmentAnalyticsActivity {

    @Override
    protected void openSolutions() {
        new AssessmentLoader(this, assessmentTitle, assessmentId, courseId,
                getIntent().getStringExtra("COURSE_TYPE"), true,
                getIntent().getBooleanExtra("BOOKMARK_SUPPORT", false),
                getIntent().getBooleanExtra("IS_COURSE_DOWNLOADED", false),
                getIntent().getBooleanExtra("IS_CONTROLLED_FLOW", false),
                getIntent().getStringExtra("INDEX"), false,
                getIntent().getBooleanExtra("IS_COMPLETED", false), "")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
