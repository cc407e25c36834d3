/*
 * Hosts the discussion feed for one course item. Its CourseDiscussionFragment gets the item id,
 * course id and sample flag from the launching intent, plus fixed values for the remaining
 * arguments. The action bar shows the item title and an Up button that goes back with the reverse
 * slide animation.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.galridex.applicationlevel.ApplicationLevel;
import com.witbox.courses.R;

import activespeaker.CourseDiscussionFragment;

public class CourseItemDiscussionActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// FLAG_SECURE follows the app-wide secure mode, as in the other course screens.
		if(ApplicationLevel.getInstance().isSecureModeEnabled()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}
		setContentView(R.layout.activity_course_item_discussion);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        Intent intent = getIntent();
        // The title and Up arrow are only set if the toolbar was installed as the action bar.
        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle(intent.getStringExtra("ITEM_TITLE"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new CourseDiscussionFragment();
        Bundle args = new Bundle();
        args.putString("FEED_TYPE","All");
        args.putBoolean("FROM_COURSE_TAB",true);
        args.putBoolean("IS_SAMPLE",intent.getBooleanExtra("IS_SAMPLE",false));
        args.putString("CIRCLE_ID","");
        args.putString("ITEM_ID",intent.getStringExtra("ITEM_ID"));
        args.putString("COURSE_ID",intent.getStringExtra("COURSE_ID"));
        args.putString("DISCUSSION_TYPE", "");
        args.putBoolean("IS_DOWNLOADED", false);
        fragment.setArguments(args);
        // replace swaps out any fragment already in discussion_frame, so recreating the activity
        // builds a fresh feed fragment instead of stacking a second one.
        transaction.replace(R.id.discussion_frame, fragment);
        transaction.commit();
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            // Called after onBackPressed so the reverse slide overrides the default exit
            // transition.
            overridePendingTransition(R.anim.reverse_slide_in, R.anim.reverse_slide_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
