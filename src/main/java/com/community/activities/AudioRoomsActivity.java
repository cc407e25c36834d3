package com.community.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

import network.HttpClient;
import network.HttpResponse;

/**
 * The community's audio rooms (opened from the home tab when audio rooms are on): each room's
 * title, host and listener count, and joining a room as a listener.
 */
public class AudioRoomsActivity extends AppCompatActivity {

    private final List<JSONObject> rooms = new ArrayList<>();
    private RoomAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_rooms);
        setTitle(ApplicationLevel.getInstance().getLocalizedString(R.string.audio_rooms, "audio_rooms"));
        RecyclerView list = findViewById(R.id.rv_rooms);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RoomAdapter();
        list.setAdapter(adapter);
        new RoomsTask(null).execute();
    }

    /** Joins the room when one is given, then reloads the rooms. */
    private class RoomsTask extends AsyncTask<Void, Void, List<JSONObject>> {

        private final String joinRoomId;

        RoomsTask(String joinRoomId) {
            this.joinRoomId = joinRoomId;
        }

        @Override
        protected List<JSONObject> doInBackground(Void... voids) {
            try {
                if (joinRoomId != null
                        && HttpClient.post("community/audiorooms/" + joinRoomId + "/join", new HashMap<>()).getStatusCode() != 200) {
                    return null;
                }
                HttpResponse response = HttpClient.get("community/audiorooms", new HashMap<>(), true);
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
                Toast.makeText(AudioRoomsActivity.this, ApplicationLevel.getInstance().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                return;
            }
            rooms.clear();
            rooms.addAll(loaded);
            adapter.notifyDataSetChanged();
        }
    }

    private class RoomAdapter extends RecyclerView.Adapter<RoomAdapter.RoomViewHolder> {

        @NonNull
        @Override
        public RoomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio_room, parent, false);
            return new RoomViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RoomViewHolder holder, int position) {
            ApplicationLevel app = ApplicationLevel.getInstance();
            JSONObject room = rooms.get(position);
            holder.title.setText(room.optString("title"));
            holder.details.setText(app.getFormattedLocalizedString(R.string.audio_room_details, "audio_room_details",
                    room.optString("hostName"), room.optJSONArray("listeners").length()));
            boolean joined = room.optBoolean("joined");
            holder.join.setEnabled(!joined);
            holder.join.setText(joined ? app.getLocalizedString(R.string.joined, "joined") : app.getLocalizedString(R.string.join, "join"));
            holder.join.setOnClickListener(v -> new RoomsTask(room.optString("_id")).execute());
        }

        @Override
        public int getItemCount() {
            return rooms.size();
        }

        class RoomViewHolder extends RecyclerView.ViewHolder {

            final TextView title;
            final TextView details;
            final Button join;

            RoomViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.txt_room_title);
                details = itemView.findViewById(R.id.txt_room_details);
                join = itemView.findViewById(R.id.btn_join);
            }
        }
    }
}
