/*
 * Shows a book's bookmarks in a fragment and hands the chosen location back to the caller.
 * onCreate copies the BOOK_ID_EXIST extra from its own intent into the fragment's arguments.
 * openAnnotation is public so code holding this activity can call it; it sets result code 1 with
 * the id under GO_TO_PAGE and closes the screen.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.witbox.courses.R;

import activespeaker.BookmarksFragment;

/**
 * The bookmarks of one book (BOOK_ID_EXIST). The location picked goes back to the reader as
 * result 1 with GO_TO_PAGE.
 */
public class AnnotationsActivity2 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_annotations);
        ((TextView) findViewById(R.id.annotations_title)).setText(getString(R.string.bookmarks));
        // Only on a first creation: after a rotation the fragment manager restores the fragment
        // already there, and replacing it again would rebuild it and lose its state.
        if (savedInstanceState == null) {
            BookmarksFragment fragment = new BookmarksFragment();
            Bundle args = new Bundle();
            args.putString("BOOK_ID_EXIST", getIntent().getStringExtra("BOOK_ID_EXIST"));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.annotations_container, fragment).commit();
        }
    }

    public void openAnnotation(String documentId) {
        setResult(1, new Intent().putExtra("GO_TO_PAGE", documentId));
        finish();
    }
}
