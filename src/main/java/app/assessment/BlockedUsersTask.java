/*
 * Fetches the current user's blocked-user list in the background and hands the parsed list to a
 * callback on the UI thread. doInBackground posts an empty form to the blocked-users endpoint and
 * returns either the raw response body or one of two marker strings, "no_internet" or "false".
 * onPostExecute tells these apart, parsing the body with Gson into a BlockedUsersList or showing a
 * localized error toast.
 */
package app.assessment;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.models.BlockedUsersList;
import com.witbox.courses.R;

import network.HttpClient;
import network.HttpResponse;

import java.io.IOException;
import java.util.HashMap;

public class BlockedUsersTask extends AsyncTask<String, Void, String> {

    private final Context context;
    BlockedUsersCallback callback;

    public BlockedUsersTask(Context context, BlockedUsersCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... strings) {
        if (!AppUtils.isNetworkAvailable(context)) {
            return "no_internet";
        }

        // If the post throws, this default response keeps the status check below from
        // dereferencing null, and the outcome then depends on AppUtils.DEFAULT_RESPONSE_CODE.
        HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
        HashMap<String, String> hashMap = new HashMap<String, String>();

        try {
            response = HttpClient.post("users/blocked", hashMap);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (response.getStatusCode() == 200) {
            return response.getBody();
        } else {
            return "false";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        ApplicationLevel applicationLevel = ApplicationLevel.getInstance();

        // Any string other than the two markers is treated as a JSON body; a parse failure is only
        // logged, so the callback is not called and no toast is shown.
        if (!result.equalsIgnoreCase("false") && !result.equals("no_internet")) {
            try {
                Gson gson = new Gson();
                BlockedUsersList blockedUsers = gson.fromJson(result, BlockedUsersList.class);
                callback.onBlockedUsersLoaded(blockedUsers);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        } else {
             Toast.makeText(context, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
        }
    }

    public interface BlockedUsersCallback {
        public void onBlockedUsersLoaded(BlockedUsersList blockedUsers);
    }
}
