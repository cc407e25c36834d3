/*
 * Shows a book's bookmarks in a list and hands a chosen one back to the hosting activity as a
 * result. onCreateView builds the views and the adapter. onActivityCreated then reads the book id
 * from the arguments and starts a BookmarksLoadTask, unless the shared bookmarks list already
 * holds entries. The task fetches up to 100 bookmarks in the background, parses them into that
 * same list, and on the UI thread updates the adapter, the empty message or the error feedback. A
 * click on an entry sets result code 1 with the page and segments and closes the activity.
 */
package activespeaker;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.activity.AnnotationsActivity2;
import com.galridex.reader.entities.BookmarkEntity;
import com.witbox.courses.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.HttpClient;
import network.HttpResponse;

import adapter.BookmarkAdapter;

import app.assessment.AppUtils;

public class BookmarksFragment extends Fragment implements BookmarkAdapter.BookmarkClickListener {

	/**
	 * Passed to the adapter in onCreateView and refilled in place by parseBookmarks. It outlives
	 * the view, so a non-empty list lets onActivityCreated skip reloading.
	 */
	private ArrayList<BookmarkEntity> bookmarks = new ArrayList<>();
	private BookmarksLoadTask loadTask;
	private Context context;
	private BookmarkAdapter adapter;
	private TextView emptyMessage;
	private String bookId;
	private ProgressBar progressBar;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle extra = getArguments();
		if (extra != null) {
			bookId = extra.getString("BOOK_ID_EXIST");
		}

		// A list that still holds entries means the view was rebuilt over data already loaded, so
		// only the spinner is hidden instead of fetching again.
		if (bookmarks.size() == 0) {
			loadBookmarks();
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.annotations_fragment, container, false);
		emptyMessage = (TextView)view.findViewById(R.id.no_data_message);
		RecyclerView annoList = (RecyclerView) view.findViewById(R.id.annotations_recycler_view);
		progressBar = (ProgressBar)view.findViewById(R.id.annotation_progress_bar);
		annoList.setLayoutManager(new LinearLayoutManager(context));
		adapter = new BookmarkAdapter(context, bookmarks, this);
		annoList.setAdapter(adapter);
		return view;
	}


	
	/**
	 * Cancels any task still running before starting a new one, so loadTask always refers to the
	 * latest request.
	 */
	private void loadBookmarks() {
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		loadTask = new BookmarksLoadTask();
		loadTask.execute();
	}




	@Override
	public void onDestroyView() {
		
		// Stops the background request when the views go away, since onPostExecute touches
		// progressBar and the adapter of this view.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		super.onDestroyView();
	}

	
	private class BookmarksLoadTask extends AsyncTask<Void, Void, String> {
		
		/**
		 * Outcome code read by onPostExecute: "true", "no_data", "no_internet", the auth-mismatch
		 * text, or anything else, such as "false", for a generic error.
		 */
		String status = "";
		
		@Override
		protected String doInBackground(Void... params) {
				String result = "false";
				// result starts as "false" and becomes "true" or "no_data" only on a 200 response.
				// A thrown request leaves the placeholder response with its empty body, so control
				// still reaches the status check below.
				if (AppUtils.isNetworkAvailable(context)) {

					HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
					Map<String, String> queryParams = new HashMap<>();
					queryParams.put("limit", "100");
					queryParams.put("skip", "0");
					try {
						response = HttpClient.get("activities/bookmarks/" + bookId, queryParams);
					} catch (IllegalStateException | IOException e) {
						e.printStackTrace();
						status = "false";
					}

					// The server signals a rejected session through this body text; returning
					// early skips parsing and leads onPostExecute to log the user out.
					if (response.getBody().equals("Auth token do not match")) {
						status = "Auth token do not match";
						return "Auth token do not match";
					}
					
					if (response.getStatusCode() == 200) {
						try {
							// A malformed body is only logged, and the list may keep older,
							// partial or no entries; its size alone then decides between "true"
							// and "no_data".
							parseBookmarks(response.getBody());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (bookmarks.size() > 0) {
							result = "true";
						} else {
							result = "no_data";
						}
					}
				} else {
					result = "no_internet";
				}

			status = result;
			return status;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			
			// Switches on the status field, which holds the same value as result here. "true" has
			// no break, so after refreshing the adapter it also runs updateEmptyView, the same
			// path "no_data" takes.
			switch (status) {
			case "true":
				adapter.setBookmarks(bookmarks);
			case "no_data":
				updateEmptyView();
				break;
			case "no_internet":
				Toast.makeText(context, getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
				break;
			case "Auth token do not match":
				cancel(true);
				AppUtils.logoutUser(context);
				getActivity().finish();
				break;
			default:
				Toast.makeText(context, getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
				break;
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
			
		}
	}
	
	private void parseBookmarks(String result) throws JSONException {
		JSONObject root = new JSONObject(result);
		JSONArray dataArray = root.getJSONArray("data");
		if (bookmarks != null) {
			bookmarks.clear();
		} else {
			bookmarks = new ArrayList<>();
		}
		// The pattern expects timestamps with milliseconds and a literal Z, so the zone is set to
		// UTC explicitly rather than left at the device default.
		SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		sdFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		for (int i = 0; i < dataArray.length(); i++) {
			JSONObject obj = dataArray.getJSONObject(i);
			BookmarkEntity bookmarkEntity = new BookmarkEntity();
			bookmarkEntity.setId(obj.getString("_id"));
			bookmarkEntity.setCourseId(obj.getString("documentId"));
			// Segments are optional; when present, the raw JSON array text is stored as the item
			// title and later returned as the SEGMENTS extra.
			if (obj.has("segments")) {
				bookmarkEntity.setItemTitle(obj.getJSONArray("segments").toString());
			}

			bookmarkEntity.setNotes(obj.getString("selected-text"));
			// createdDate is an object that wraps the timestamp string under "$date".
			bookmarkEntity.setCreatedDate(AppUtils.parseDate(obj.getJSONObject("createdDate").getString("$date"), sdFormat));

			bookmarks.add(bookmarkEntity);
		}
	}
	public void updateEmptyView() {
		if (bookmarks != null && bookmarks.size() > 0) {
			emptyMessage.setVisibility(View.GONE);
		} else {
			emptyMessage.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onBookmarkClick(BookmarkEntity bookmarkEntity) {
		Intent intent = new Intent();
		intent.putExtra("GO_TO_PAGE", bookmarkEntity.getCourseId());
		// SEGMENTS is added only for a non-empty title, so a bookmark without segments returns
		// just GO_TO_PAGE, which carries the course id.
		if(bookmarkEntity.getItemTitle()!=null &&!bookmarkEntity.getItemTitle().isEmpty())
			intent.putExtra("SEGMENTS", bookmarkEntity.getItemTitle());
		getActivity().setResult(1, intent);
		getActivity().finish();
	}
	
	@Override
	public void onDataChanged() {
		updateEmptyView();
	}
	
	/**
	 * Forwards to the host activity, which must be an AnnotationsActivity2 or the cast throws.
	 */
	@Override
	public void openAnnotation(String foo) {
		((AnnotationsActivity2) getActivity()).openAnnotation(foo);
	}
	
}
