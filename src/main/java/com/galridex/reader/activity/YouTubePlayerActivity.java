/*
 * Copies the incoming intent, maps ITEM_TYPE and VIDEO_ID onto the extras the web player screen
 * reads, and installs the copy with setIntent before calling super.onCreate.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * A course video hosted elsewhere (ITEM_TYPE "vimeo", "sproutvideo" or "embedCode", VIDEO_ID the
 * Vimeo id or the link), played in the web player screen with its watermark and watch time.
 */
public class YouTubePlayerActivity extends SecondaryWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent given = getIntent();
        // The copy keeps every original extra, so TITLE and the others still reach the parent.
        Intent intent = new Intent(given);
        String type = given.getStringExtra("ITEM_TYPE");
        String video = given.getStringExtra("VIDEO_ID");
        if ("vimeo".equals(type)) {
            intent.putExtra("IS_VIMEO", true);
            intent.putExtra("VIMEO_ID", video);
        } else if ("sproutvideo".equals(type)) {
            intent.putExtra("IS_SPROUT", true);
            intent.putExtra("URL", video);
        } else {
            intent.putExtra("url_extra", video);
        }
        // This must come before super.onCreate, so anything the parent reads from getIntent during
        // its own onCreate sees the added extras.
        setIntent(intent);
        super.onCreate(savedInstanceState);
    }
}
