package com.community.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
 * The community's messages: the channel of the entity named by "entityExternalId" (a course,
 * from its contents screen), else the community's general channel. Lists the messages and sends
 * new ones.
 */
public class MessageActivity extends AppCompatActivity {

    private final List<JSONObject> messages = new ArrayList<>();
    private MessageAdapter adapter;
    private RecyclerView list;
    private EditText input;
    private String entityExternalId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        ApplicationLevel app = ApplicationLevel.getInstance();
        setTitle(app.getLocalizedString(R.string.messages, "messages"));
        entityExternalId = getIntent().getStringExtra("entityExternalId");
        if (entityExternalId == null) {
            entityExternalId = "";
        }

        list = findViewById(R.id.rv_messages);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MessageAdapter(messages);
        list.setAdapter(adapter);
        input = findViewById(R.id.et_message);
        input.setHint(app.getLocalizedString(R.string.type_message, "type_message"));
        Button send = findViewById(R.id.btn_send);
        send.setText(app.getLocalizedString(R.string.send, "send"));
        send.setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (!text.isEmpty()) {
                new MessageTask(text).execute();
            }
        });
        new MessageTask(null).execute();
    }

    /** Sends the text when there is one, then reloads the channel's messages. */
    private class MessageTask extends AsyncTask<Void, Void, List<JSONObject>> {

        private final String text;

        MessageTask(String text) {
            this.text = text;
        }

        @Override
        protected List<JSONObject> doInBackground(Void... voids) {
            Map<String, String> params = new HashMap<>();
            params.put("entityExternalId", entityExternalId);
            try {
                if (text != null) {
                    Map<String, String> message = new HashMap<>(params);
                    message.put("text", text);
                    if (HttpClient.post("community/messages", message).getStatusCode() != 200) {
                        return null;
                    }
                }
                HttpResponse response = HttpClient.get("community/messages", params, true);
                if (response.getStatusCode() != 200) {
                    return null;
                }
                JSONArray data = new JSONObject(response.getBody()).getJSONArray("data");
                List<JSONObject> loaded = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    loaded.add(data.getJSONObject(i));
                }
                return loaded;
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<JSONObject> loaded) {
            if (loaded == null) {
                Toast.makeText(MessageActivity.this, ApplicationLevel.getInstance().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                return;
            }
            if (text != null) {
                input.setText("");
            }
            messages.clear();
            messages.addAll(loaded);
            adapter.notifyDataSetChanged();
            if (!messages.isEmpty()) {
                list.scrollToPosition(messages.size() - 1);
            }
        }
    }

    private static class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

        private final List<JSONObject> messages;

        MessageAdapter(List<JSONObject> messages) {
            this.messages = messages;
        }

        @NonNull
        @Override
        public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            return new MessageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
            JSONObject message = messages.get(position);
            holder.name.setText(message.optString("userName"));
            holder.text.setText(message.optString("text"));
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        static class MessageViewHolder extends RecyclerView.ViewHolder {

            final TextView name;
            final TextView text;

            MessageViewHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(android.R.id.text1);
                text = itemView.findViewById(android.R.id.text2);
            }
        }
    }
}
