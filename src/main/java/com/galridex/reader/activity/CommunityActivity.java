/*
 * Hosts the community feed fragment in its frame under a localized title. The fragment is added
 * only on the first creation. After a recreation the fragment manager restores the one already
 * there, so the feed is neither stacked twice nor reset.
 */
package com.galridex.reader.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.witbox.courses.R;

import activespeaker.CommunityFeedFragment;

/**
 * The community as a screen of its own (opened from the home tab and from community
 * notifications): the community feed under the title bar.
 */
public class CommunityActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community);
        setTitle(ApplicationLevel.getInstance().getLocalizedString(R.string.community, "community"));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.community_frame, new CommunityFeedFragment())
                    .commit();
        }
    }
}
