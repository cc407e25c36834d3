/*
 * Lists a blog category's posts and opens a tapped post's page. onCreate uses the category extra
 * both as the title and as the query parameter. It sets up a vertical list with PostAdapter and
 * starts PostsTask on the thread pool. PostsTask fetches GET blogs, copies each object of the
 * response's data array into a new list, and on the main thread swaps that list into posts, which
 * the adapter reads directly. A tap passes the post's url to LoginLogoutWebViewActivity.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.witbox.courses.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import network.HttpClient;
import network.HttpResponse;

/**
 * The blog posts of one category (the "category" extra, its title), from GET blogs: each with its
 * title and summary; a tap opens the post's page in the in-app browser.
 */
public class BlogsCategoryListActivity extends AppCompatActivity {

    /**
     * Shared by PostsTask and PostAdapter. It changes only on the main thread in onPostExecute,
     * followed by notifyDataSetChanged, so the adapter never binds from a half-filled list.
     */
    private final List<JSONObject> posts = new ArrayList<>();
    private RecyclerView list;
    private ProgressBar progressBar;
    private TextView emptyText;
    private String category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_list);
        category = getIntent().getStringExtra("category");
        ((TextView) findViewById(R.id.txt_title)).setText(category);
        findViewById(R.id.ib_back).setOnClickListener(v -> finish());
        list = findViewById(R.id.list);
        progressBar = findViewById(R.id.progress_bar);
        emptyText = findViewById(R.id.txt_empty);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new PostAdapter());
        new PostsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void openPost(JSONObject post) {
        Intent intent = new Intent(this, LoginLogoutWebViewActivity.class);
        // Only the page address is passed on; the web view screen loads the page itself.
        intent.putExtra("URL", post.optString("url"));
        startActivity(intent);
    }

    private class PostsTask extends AsyncTask<Void, Void, List<JSONObject>> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<JSONObject> doInBackground(Void... voids) {
            // Starts empty and is returned even on failure, so onPostExecute never gets null. A
            // non-200 status, an IO error and malformed JSON all end up as no posts, or as fewer
            // posts.
            List<JSONObject> result = new ArrayList<>();
            Map<String, String> params = new HashMap<>();
            params.put("category", category);
            try {
                HttpResponse response = HttpClient.get("blogs", params);
                if (response.getStatusCode() == 200) {
                    // getJSONArray throws when the body has no data array. Posts are added one at
                    // a time, so if the third element is not an object, the catch keeps the first
                    // two and they are shown.
                    JSONArray data = new JSONObject(response.getBody()).getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        result.add(data.getJSONObject(i));
                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<JSONObject> result) {
            progressBar.setVisibility(View.GONE);
            posts.clear();
            posts.addAll(result);
            list.getAdapter().notifyDataSetChanged();
            // The empty message also covers a failed load, which likewise leaves the list empty.
            // It is never hidden again, because the task runs once per screen.
            if (posts.isEmpty()) {
                emptyText.setText(ApplicationLevel.getInstance().getLocalizedString(R.string.no_data_message, "no_data_message"));
                emptyText.setVisibility(View.VISIBLE);
            }
        }
    }

    private class PostAdapter extends RecyclerView.Adapter<PostAdapter.PostViewHolder> {

        @NonNull
        @Override
        public PostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PostViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_text_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PostViewHolder holder, int position) {
            JSONObject post = posts.get(position);
            holder.title.setText(post.optString("title"));
            holder.subtitle.setText(post.optString("summary"));
            // The listener captures this row's post, so a recycled row gets a new listener with
            // its new post on every bind.
            holder.itemView.setOnClickListener(v -> openPost(post));
        }

        @Override
        public int getItemCount() {
            return posts.size();
        }

        class PostViewHolder extends RecyclerView.ViewHolder {
            final TextView title;
            final TextView subtitle;

            PostViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.item_title);
                subtitle = itemView.findViewById(R.id.item_subtitle);
            }
        }
    }
}
