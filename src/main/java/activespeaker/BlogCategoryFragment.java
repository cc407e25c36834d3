/*
 * Shows a vertical list of blog categories passed in through the fragment arguments and opens that
 * category's blog list when one is tapped. onCreateView inflates the layout and keeps the list and
 * empty-state views; onActivityCreated then reads the serialized category list, binds it through
 * an adapter that reports taps back to this fragment, and shows or hides the empty-state message.
 * onCategorySelected starts BlogsCategoryListActivity for the tapped entry.
 */
package activespeaker;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.BlogsCategoryListActivity;
import com.galridex.reader.entities.StoreCategoryEntity;
import com.witbox.courses.R;

import java.util.ArrayList;

import adapter.CategoryAdapter;
import adapter.CategoryAdapter.CategoryClickListener;

public class BlogCategoryFragment extends androidx.fragment.app.Fragment implements CategoryClickListener {

	/**
	 * Starts as an empty list so the empty-state branch is taken when the fragment was given no
	 * arguments.
	 */
	private ArrayList<StoreCategoryEntity> categories = new ArrayList<>();

	private RecyclerView categoryList;
	private LinearLayoutCompat emptyLayout;
	private AppCompatTextView emptyMessageView;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.rss_item_list, container, false);
		categoryList = rootView.findViewById(R.id.rss_item_list);

		emptyLayout = rootView.findViewById(R.id.ll_empty);
		emptyMessageView = emptyLayout.findViewById(R.id.txt_error_message);

		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle bundle = getArguments();

		if (bundle != null) {
			// The key must match the one used by whoever built this fragment's arguments; the cast
			// expects an ArrayList of StoreCategoryEntity to have been stored there.
			categories = (ArrayList<StoreCategoryEntity>) bundle.getSerializable("BLOG_CATEGORIES_LIST");
			CategoryAdapter adapter = new CategoryAdapter(categories, this);
			RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
			categoryList.setLayoutManager(layoutManager);
			categoryList.setAdapter(adapter);
		}

		if (categories.size() > 0) {
			emptyLayout.setVisibility(View.GONE);
		} else {
			emptyMessageView.setText(ApplicationLevel.getInstance().getString(R.string.no_data_message, "no_data_message"));
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCategorySelected(StoreCategoryEntity entity) {
		Intent launchIntent = new Intent(getActivity(), BlogsCategoryListActivity.class);
		// The category is handed on only as its title string, under the key category.
		launchIntent.putExtra("category", entity.getTitle());
		startActivity(launchIntent);
	}
}
