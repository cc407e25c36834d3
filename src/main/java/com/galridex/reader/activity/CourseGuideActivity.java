/*
 * Shows a two-page course guide in a ViewFlipper: the first button flips to the second page and
 * the second button closes the activity.
 */
package com.galridex.reader.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import com.witbox.courses.R;

public class CourseGuideActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_course_guide);
		
		final ViewFlipper flipper=(ViewFlipper)findViewById(R.id.course_guide_flipper);
		Button gotItButton1=(Button)findViewById(R.id.course_guide_got_it_button_1);
		Button gotItButton2=(Button)findViewById(R.id.course_guide_got_it_button_2);
		gotItButton1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				flipper.showNext();				
			}
		});
		
		gotItButton2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true with nothing added leaves the options menu empty.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

}
