/*
 * Shows the PDF reader's table of contents as a collapsible tree, using the same node-building
 * scheme as the fixed-format TOC. Unlike that version, the TOC JSON comes only from the reader
 * activity's getToc, with no network request or description step. onActivityCreated prepares an
 * empty tree and starts MainPdfTocLoadTask while the static depth is still 1. The task parses the
 * TOC on a background thread and then builds PdfTocAdapter on the main thread. Chapter selections
 * and refresh requests are forwarded to the activity.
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

import adapter.PdfTocAdapter;

import com.galridex.reader.activity.MainPdfReaderActivity;
import com.galridex.reader.customviews.treeviews.TreeViewList;
import com.witbox.courses.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tree.TreeBuilder;
import tree.TreeModel;
import tree.TreeNodeStore;

public class MainPdfReaderTocFragment extends Fragment implements PdfTocAdapter.OnTocItemListener {

	private MainPdfReaderActivity readerActivity;
	private PdfTocAdapter tocAdapter;
	private TreeViewList treeView;
	private PdfTocAdapter.OnTocItemListener tocListener;
	public static ProgressDialog progressDialog;
	/**
	 * Incremented before each node, so node ids start at 2 and stay unique across all levels.
	 */
	long nodeCounter = 1;
	private TreeModel<Long> nodeTree = null;
	private TreeBuilder<Long> treeBuilder = null;
	Map<Long, String> nodeLabels = new HashMap<>();
	/**
	 * Static and shared across instances. It holds the deepest level seen, with roots at depth 1,
	 * and onDestroyView resets it to 1.
	 */
	private static int maxDepth = 1;
	public ProgressBar progressBar;
	private MainPdfTocLoadTask loadTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.ff_toc_fragment, container, false);
		progressBar = root.findViewById(R.id.bs_booktoc_progress_bar);
		return root;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		readerActivity = (MainPdfReaderActivity) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tocListener = this;
		nodeTree = new TreeNodeStore<>();
		treeBuilder = new TreeBuilder<>((TreeNodeStore<Long>) nodeTree);
		nodeLabels = new HashMap<>();
		treeView = getActivity().findViewById(R.id.mainTreeView);
		treeView.setDivider(null);
		// the TOC is loaded only while no tree has been built yet
		if (maxDepth == 1) {
			loadTask = new MainPdfTocLoadTask();
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					getActivity().getIntent().getStringExtra("BOOK_ID_EXIST"));
		}
	}

	/**
	 * Increments the parent's depth and adds each child under parentCounter using the next counter
	 * value. It recurses before moving to the next sibling, so ids follow pre-order. A
	 * JSONException drops the remaining siblings at that level but keeps the earlier ones.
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
	 * Each top-level entry becomes a root whose subtree is built and then collapsed. For example,
	 * [{A, branch:[{B}]}, {C}] gives ids 2, 3 and 4 and maxDepth 2.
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
		// Resetting the static depth lets a new view trigger a fresh load.
		maxDepth = 1;
		if (loadTask != null)
			loadTask.cancel(true);
		super.onDestroyView();
	}

	private class MainPdfTocLoadTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... strings) {
			// A null or empty TOC from the activity yields "false"; otherwise the tree is filled
			// here, off the main thread.
			String jsonResp = readerActivity.getToc();
			if (jsonResp == null || jsonResp.isEmpty())
				return "false";
			else {
				parseToc(jsonResp);
				return "true";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			// Only "false" shows the error toast, so any other result builds the adapter.
			if (result.equals("false")) {
				Toast.makeText(readerActivity,readerActivity.getResources().getString(R.string.somethingwentwrong),Toast.LENGTH_LONG).show();
			} else {
				try {
					// maxDepth is passed as the number of tree levels, and nodeLabels provides the
					// "id#label" text for each node.
					tocAdapter = new PdfTocAdapter(readerActivity, nodeTree, maxDepth, (HashMap<Long, String>) nodeLabels);
					tocAdapter.setTocListener(tocListener);
					treeView.setAdapter(tocAdapter);
					treeView.setCollapsible(true);
					readerActivity.onTocLoaded();
				} catch (Exception e) {}
			}
		}
	}

	@Override
	public void onTocRefresh(String url) {
		readerActivity.refreshToc();
	}

	@Override
	public void onChapterSelected(String value) {
		// The selected node's value is passed to the activity unchanged.
		readerActivity.openChapter(value);
	}
}
