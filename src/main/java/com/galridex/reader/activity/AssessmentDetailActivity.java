/*
 * A static field shared by the whole process; it lasts only as long as the process and is not
 * saved anywhere.
 */
package com.galridex.reader.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Holds the id of the last assessment submitted outside a course, set by the quiz player when its
 * final submit succeeds.
 */
public class AssessmentDetailActivity extends AppCompatActivity {

    public static String submittedAssessmentId = "";
}
