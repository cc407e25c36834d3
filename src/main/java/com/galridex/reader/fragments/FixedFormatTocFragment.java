/*
 * Loads a book's table of contents for the fixed-format reader and shows it as a collapsible tree.
 * onActivityCreated prepares an empty tree. If the reader activity flags needsBookDescription,
 * BookDescriptionTask fetches the book description first and starts the TOC load only on success;
 * otherwise the TOC load starts at once. TocLoadTask takes the TOC from the activity's local copy
 * or from the server, parses it into nodeTree and nodeLabels on a background thread, and then
 * builds the adapter on the main thread. Taps and refresh requests from the tree are forwarded to
 * the reader activity.
 */
package com.galridex.reader.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import adapter.FixedTocAdapter;

import app.assessment.AppUtils;
import app.assessment.UserSession2;

import com.galridex.reader.activity.FixedFormatReaderActivity;
import com.galridex.reader.customviews.treeviews.TreeViewList;
import com.witbox.courses.R;

import network.HttpClient;
import network.HttpResponse;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tree.TreeBuilder;
import tree.TreeModel;
import tree.TreeNodeStore;

public class FixedFormatTocFragment extends Fragment implements FixedTocAdapter.OnTocItemListener {

	private FixedFormatReaderActivity readerActivity;
	private FixedTocAdapter tocAdapter;
	private TreeViewList treeView;
	private FixedTocAdapter.OnTocItemListener tocListener;
	public static ProgressDialog progressDialog;
	/**
	 * Handed to the adapter. Nothing in this class adds to it.
	 */
	private final Set<Long> expandedNodes = new HashSet<>();
	/**
	 * Incremented before each node is added, so the first node id is 2. Ids stay unique across the
	 * whole parse because every level shares this counter.
	 */
	long nodeCounter = 1;
	private TreeModel<Long> nodeTree = null;
	private TreeBuilder<Long> treeBuilder = null;
	/**
	 * Maps each node id to the string "id#label" taken from the TOC JSON.
	 */
	Map<Long, String> nodeLabels = new HashMap<>();
	/**
	 * Static, so it is shared across instances. Root entries count as depth 1 and each nested
	 * branch adds one. onDestroyView resets it to 1.
	 */
	private static int maxDepth = 1;
	public ProgressBar progressBar;
	private UserSession2 readerSettings;
	private String country;
	private BookDescriptionTask descriptionTask;
	private TocLoadTask loadTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.ff_toc_fragment, container, false);
		progressBar = root.findViewById(R.id.bs_booktoc_progress_bar);
		return root;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		readerActivity = (FixedFormatReaderActivity) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tocListener = this;
		readerSettings = UserSession2.getInstance(readerActivity);
		if (readerSettings.hasCountry())
			country = readerSettings.getCountry();
		nodeTree = new TreeNodeStore<>();
		treeBuilder = new TreeBuilder<>((TreeNodeStore<Long>) nodeTree);
		nodeLabels = new HashMap<>();
		treeView = getActivity().findViewById(R.id.mainTreeView);
		treeView.setDivider(null);
		if (FixedFormatReaderActivity.needsBookDescription) {
			descriptionTask = new BookDescriptionTask();
			descriptionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			startTocLoad();
		}
	}

	private void startTocLoad() {
		// the TOC is loaded only while no tree has been built yet
		if (maxDepth == 1) {
			loadTask = new TocLoadTask();
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					getActivity().getIntent().getStringExtra("BOOK_ID_EXIST"));
		}
	}

	/**
	 * Receives the parent's depth and increments it, so children of a root are at depth 2. The
	 * "branch" value is read as a string and parsed again as an array. Each child takes the next
	 * counter value and is recursed into before its next sibling, so ids follow pre-order. A
	 * JSONException ends the loop over the remaining siblings at this level but keeps the nodes
	 * already added.
	 */
	public void addBranchNodes(JSONObject jObj, long parentCounter, int depth) {
		depth++ ;
		if (depth > maxDepth)
			maxDepth = depth;
		JSONArray childArray = null;
		try {
			childArray = new JSONArray(jObj.getString("branch"));
			for (int cIndex = 0; cIndex < childArray.length(); cIndex++) {
				JSONObject child = childArray.getJSONObject(cIndex);
				nodeCounter++;
				treeBuilder.addChild(parentCounter, nodeCounter);
				nodeLabels.put(nodeCounter, child.getString("id") + "#" + child.getString("label"));
				if (!child.isNull("branch")) {
					addBranchNodes(child, nodeCounter, depth);
				}
			}

		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds each top-level entry as a root and builds its subtree, then collapses its children so
	 * the tree opens collapsed. For example, [{A, branch:[{B}]}, {C}] gives A=2, B=3 under A, C=4
	 * and maxDepth 2. Any exception stops the parse but keeps the nodes built so far.
	 */
	public void parseToc(String jsonArray) {
		try {
			JSONArray array = new JSONArray(jsonArray);
			JSONObject jObj;
			for (int i = 0; i < array.length(); i++) {
				jObj = array.getJSONObject(i);
				nodeCounter++;
				long nodeId = nodeCounter;
				treeBuilder.addNode(nodeId, 0);
				nodeLabels.put(nodeCounter, jObj.getString("id") + "#" + jObj.getString("label"));
				if (!jObj.isNull("branch")) {
					addBranchNodes(jObj, nodeCounter, 1);
				}
				nodeTree.collapseChildren(nodeId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onDestroyView() {
		progressDialog = null;
		nodeTree = null;
		treeBuilder = null;
		treeView = null;
		tocAdapter = null;
		nodeLabels = null;
		// Resetting the static depth lets the next view of this fragment load the TOC again.
		maxDepth = 1;
		if (descriptionTask != null)
			descriptionTask.cancel(true);
		if (loadTask != null)
			loadTask.cancel(true);
		super.onDestroyView();
	}

	private class TocLoadTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);

		}

		@Override
		protected String doInBackground(String... bookId) {
			// Returns "true" after a successful parse, "false" when no usable TOC was obtained, or
			// the server's auth-mismatch text unchanged.
			String jsonResp = null;
			if (FixedFormatReaderActivity.hasLocalToc) {
				jsonResp = readerActivity.getLocalToc();
			} else {
				// Starts with a placeholder response so that the status check still has an object
				// if the request throws.
				HttpResponse resp = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
				Map<String, String> params = new HashMap<>();
				try {
					resp = HttpClient.get("/books/" + bookId[0] + "/toc", params);
				} catch (IllegalStateException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				if (resp.getStatusCode() == 200) {
					jsonResp = resp.getBody();
					// The exact auth-mismatch body, after trimming, is passed through so that
					// onPostExecute can log the user out.
					if (jsonResp.trim().equals("Auth token do not match")) {
						return jsonResp;
					} else {
						try {
							// The server's object carries chapterIds, which are passed to the
							// activity, and a "toc" array that replaces jsonResp. If parsing
							// fails, jsonResp keeps the raw body and parseToc tries to read it as
							// an array.
							JSONArray array = new JSONObject(jsonResp).getJSONArray("chapterIds");
							readerActivity.setChapterIds(array);
							jsonResp = new JSONObject(resp.getBody()).getJSONArray("toc").toString();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					return "false";
				}
			}
			if (jsonResp == null || jsonResp.isEmpty())
				return "false";
			else {
				// The tree is filled on the background thread, before onPostExecute hands it to
				// the adapter.
				parseToc(jsonResp);
				return "true";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			// An auth mismatch logs the user out and closes the reader. "true" builds the tree
			// adapter. Any other result shows an error toast.
			if (result.equals("Auth token do not match")) {
				this.cancel(true);
				AppUtils.logoutUser(readerActivity);
				readerActivity.finish();
			} else if (result.equals("true")) {
				try {
					// maxDepth is passed as the tree's level count, so it must be final before
					// this point.
					tocAdapter = new FixedTocAdapter(readerActivity, expandedNodes, nodeTree, maxDepth,
							(HashMap<Long, String>) nodeLabels, "fixed");
					tocAdapter.setTocListener(tocListener);
					treeView.setAdapter(tocAdapter);
					treeView.setCollapsible(true);
					readerActivity.onTocLoaded();
				} catch (Exception e) {
				}
			} else {
				Toast.makeText(readerActivity,readerActivity.getResources().getString(R.string.somethingwentwrong),Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * Requests the detailed description for the URL-encoded web URL from the intent, adding
	 * country when one is known. It passes the eBooks asset for that country and the sample
	 * section ids to the activity. It returns "no_data" on a non-200 status or a JSON error.
	 */
	private class BookDescriptionTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... param) {
			HttpResponse resp = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
			Map<String, String> params = new HashMap<>();
			params.put("detailed", "true");
			if (country != null)
				params.put("country", country);
			try {
				resp = HttpClient.get("books/description/"
						+ URLEncoder.encode(getActivity().getIntent().getStringExtra("BOOK_WEB_URL"), "UTF-8"), params);
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if (resp.getStatusCode() == 200) {
				JSONObject jObj;
				try {
					jObj = new JSONObject(resp.getBody()).getJSONArray("data").getJSONObject(0);
					JSONObject assetObject = AppUtils.getAssetForCountry(jObj, "eBooks", country);
					readerActivity.setBookAsset(assetObject);
					readerActivity.setSampleSectionIds(jObj.getJSONArray("sampleSectionIds"));
					return "true";
				} catch (JSONException e) {
					e.printStackTrace();
					return "no_data";
				}
			} else
				return "no_data";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result.equals("true")) {
				// The TOC load starts only after the description has been applied.
				startTocLoad();
			} else {
				Toast.makeText(readerActivity, readerActivity.getResources().getString(R.string.somethingwentwrong),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onTocRefresh(String url) {
		readerActivity.refreshToc();
	}

	@Override
	public void onChapterSelected(String value) {
		try {
			readerActivity.openChapter(value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Whether a chapter can be opened is decided entirely by the reader activity.
	 */
	@Override
	public boolean canOpenChapter(String cid) {
		return readerActivity.isChapterAvailable(cid);
	}
}
