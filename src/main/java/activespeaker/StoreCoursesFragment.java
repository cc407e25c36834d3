/*
 * Lists store items of one type in a grid, loading them twelve at a time from the organisation's
 * sub-filter endpoint. onCreateView builds the views. onActivityCreated then reads the item type,
 * country and currency, creates the CourseAdapter over the courses list and starts the first load
 * if that list is empty. Each load runs a CoursesLoadTask: onPreExecute sets the page offset and
 * spinner, doInBackground fetches and parses one page, and onPostExecute hands it to the adapter
 * or shows an empty text. Tapping an item opens the course screen for it.
 */
package activespeaker;

import android.app.Activity;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.BookEntity;
import com.witbox.courses.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.HttpClient;
import network.HttpResponse;

import adapter.CourseAdapter;

import app.assessment.AppUtils;
import app.assessment.UserSession2;

public class StoreCoursesFragment extends Fragment  implements CourseAdapter.BookClickListener{

	private String country;
	/**
	 * Set in onActivityCreated before the first load starts; the background task reads it to parse
	 * each item.
	 */
	private UserSession2 userSession;
	private ApplicationLevel app;
	private RecyclerView courseList;
	private ProgressBar progressBar;
	private ProgressBar footerProgressBar;
	private CourseAdapter adapter;
	public CoursesLoadTask loadTask;
	private TextView emptyText;
	/**
	 * Final and handed to the adapter; it outlives the view, so a non-empty list makes
	 * onActivityCreated skip the first load.
	 */
	private final ArrayList<BookEntity> courses = new ArrayList<>();
	
	@Override 
	public void onCourseClick(BookEntity bookEntity) {
		// AppUtils supplies the target intent; the item's web-url id and product type tell that
		// screen what to open.
		Intent i = AppUtils.getCourseIntent(getActivity());
		i.putExtra("COURSE_WEB_URL", bookEntity.getWebUrlId());
		i.putExtra("ITEM_TYPE", bookEntity.getProductType());

		startActivity(i);
	}
	
	public String itemType = "courses";
	
	/**
	 * Number of items to skip in the next request; changed only in onPreExecute and exposed to the
	 * adapter through getOffset.
	 */
	private int offset = 0;

	
	@Override
	public int getOffset() {
		return offset;
	}
	
	/**
	 * Tells the next task whether it fetches the following page (true) or restarts from the first
	 * (false); reset once a task posts its result.
	 */
	private boolean loadingMore = false;
	
	@Override
	public void loadCourses(boolean scrollingDown) {
		loadingMore = scrollingDown;
		// A new load cancels the previous one, so a quick second request replaces the pending one
		// rather than both running.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		loadTask = new CoursesLoadTask();
		// Runs on the thread pool rather than the default serial executor, so it is not queued
		// behind other AsyncTasks.
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(getActivity() !=null) getActivity().setTitle(app.getString(R.string.store, "store"));
		Bundle extra = getArguments();
		// Without an ITEM_TYPE argument, the default "courses" type is kept.
		if (extra != null && extra.containsKey("ITEM_TYPE")) {
			itemType =extra.getString("ITEM_TYPE");
		}
		userSession = UserSession2.getInstance(getActivity());
		// The country is sent only when the session has one; otherwise it stays null and is left
		// out of the query.
		if(userSession.hasCountry()) {
			country = userSession.getCountry();
		}
		
		String sessionCurrency = userSession.getCurrencySymbol();
		// An empty session currency falls back to the app's currency_symbol resource.
		String currency = sessionCurrency
		                             .isEmpty() ? getResources().getString(R.string.currency_symbol)
				: sessionCurrency;
		adapter = new CourseAdapter(getActivity(), courses, currency,  false, this);
		courseList.setAdapter(adapter);
		if (courses.size() == 0) {
			loadCourses(false);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// app must be set here, because onActivityCreated and the task read strings through it.
		app = ApplicationLevel.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View viewOfLayout = inflater.inflate(R.layout.store_courses_fragment, container, false);
		courseList = ((RecyclerView) viewOfLayout.findViewById(R.id.course_items_list));
		progressBar = (ProgressBar) viewOfLayout.findViewById(R.id.course_progress_bar);
		footerProgressBar = (ProgressBar) viewOfLayout.findViewById(R.id.course_footer_progress_bar);
		emptyText = (TextView) viewOfLayout.findViewById(R.id.no_data_text);
		// The column count comes from an integer resource, so it can vary by screen configuration.
		courseList.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.store_courses_columns_count_list)));
		return viewOfLayout;
	}




	
	public class CoursesLoadTask extends AsyncTask<Void, String, ArrayList<BookEntity>>{
		

		@Override
		protected ArrayList<BookEntity> doInBackground(Void... params) {
			HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
			
			Map<String, String> queryParams = new HashMap<>();
			// Each request asks for 12 items at the current offset; for example, the third page
			// (offset 24) sends skip=24. queryData is always an empty JSON object.
			queryParams.put("type", itemType);
			queryParams.put("limit", "12");
			queryParams.put("skip", offset+"");
			queryParams.put("isVerticalFilters", "true");
			JSONObject jsnobject = new JSONObject();
			queryParams.put("queryData", jsnobject.toString());
			queryParams.put("categoryLevel", "1"+ "");
			queryParams.put("apiVersion", "6");
			if (country != null)
				queryParams.put("country", country);

			// A thrown request is only logged and leaves the placeholder response, whose status
			// then decides whether anything is parsed.
			try {
				response = HttpClient.get("bs/organizations/" + ApplicationLevel.getInstance().getOrganisationId() + "/subFilters" + "/v3", queryParams);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// This local list hides the fragment's courses field; the parsed page goes to
			// onPostExecute, not into that field.
			ArrayList<BookEntity> courses = new ArrayList<>();
			
			if (response.getStatusCode() == 200) {
				try {
					JSONObject jOb = new JSONObject(response.getBody());
					// Items sit under sub-home.data; a JSON error keeps the items parsed so far
					// and drops the rest.
					JSONObject courseJson = jOb.getJSONObject("sub-home");
					JSONArray dataArray = courseJson.getJSONArray("data");
					
					for(int i=0;i<dataArray.length();i++) {
						BookEntity e =  AppUtils.parseBookEntity(userSession, dataArray.getJSONObject(i), country, userSession.getStoreConfig());
						courses.add(e);
					}


				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			return courses;
		}
		@Override
		protected void onPostExecute(ArrayList<BookEntity> result) {
			
			// The fragment may have been detached while the request ran, and touching its views or
			// resources then would fail, so the result is dropped.
			if (!isAdded() || getActivity() == null) {
				return;
			}
			footerProgressBar.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			loadingMore = false;
			
			if (result != null) {
				
				adapter.setItems(result);
				
				// The empty text appears only when the adapter holds nothing after this page, with
				// a message chosen by item type.
				if (adapter.getItemCount() == 0) {
					
					if (itemType.equalsIgnoreCase("courses")) {
						emptyText.setText(app.getString(R.string.no_course_found, "no_course_found"));
					} else {
						emptyText.setText(app.getString(R.string.no_data_found, "no_data_found"));
					}
					
					emptyText.setVisibility(View.VISIBLE);
				}
				
			} else {
				Toast.makeText(getActivity(), app.getString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
			}
			
			// Clears the adapter's static first-load flag after the first completed load; being
			// static, the flag is shared by every CourseAdapter.
			if (CourseAdapter.firstLoad) {
				CourseAdapter.firstLoad = false;
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			emptyText.setVisibility(View.GONE);

			// Loading the next page advances the offset; a fresh load starts over.
			if (loadingMore) {
				// onPreExecute runs on the UI thread before doInBackground, so the request reads
				// the updated offset: two page loads after the first send skip=12 and then
				// skip=24.
				offset += 12;
				progressBar.setVisibility(View.GONE);
				footerProgressBar.setVisibility(View.VISIBLE);
			} else {
				offset = 0;
				progressBar.setVisibility(View.VISIBLE);
				footerProgressBar.setVisibility(View.GONE);
			}
		}

}

}
