/*
 * Turns a YouTube id into a watch-page URL in url_extra, then hands off to the web player screen.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * A course video on YouTube (VIDEO_ID the YouTube id), played in the web player screen.
 */
public class YouTubePlayerActivity2 extends SecondaryWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = new Intent(getIntent());
        intent.putExtra("url_extra", "https://www.youtube.com/watch?v=" + getIntent().getStringExtra("VIDEO_ID"));
        setIntent(intent);
        super.onCreate(savedInstanceState);
    }
}
