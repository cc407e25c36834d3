/*
 * Starts an ACTION_VIEW intent for the URI from the given activity. If nothing can handle it,
 * startActivity throws ActivityNotFoundException.
 */
package launcher;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a web page outside the app, in the device's browser. AppUtils.getTabLauncher gives one
 * only when a browser is there.
 */
public class TabLauncher {

    public void launch(Activity activity, Uri uri) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
