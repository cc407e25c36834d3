/*
 * Lists the users this user has blocked and lets each be unblocked. BlockedUsersTask fetches the
 * list and calls onBlockedUsersLoaded. That method switches between the list and the empty state
 * and builds a fresh adapter with unblock as each row's action. unblock runs UserBlockTask with
 * the user id and "unblock", and reloads the whole list when the task returns "true".
 */
package com.galridex.reader.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.models.BlockedUsersList;
import com.witbox.courses.R;

import adapter.BlockedUsersAdapter;
import app.assessment.BlockedUsersTask;
import app.assessment.UserBlockTask;
import app.databinding.BlockedUsersBinding;

/**
 * The members the user has blocked, each with an unblock button; the empty state shows when there
 * are none.
 */
public class BlockedUsersActivity extends AppCompatActivity implements BlockedUsersTask.BlockedUsersCallback {

    private BlockedUsersBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = BlockedUsersBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ApplicationLevel app = ApplicationLevel.getInstance();
        binding.title.setText(app.getLocalizedString(R.string.blocked_users, "blocked_users"));
        binding.emptyState.heading.setText(app.getLocalizedString(R.string.no_blocked_users, "no_blocked_users"));
        binding.back.setOnClickListener(v -> finish());
        loadBlockedUsers();
    }

    private void loadBlockedUsers() {
        new BlockedUsersTask(this, this).execute();
    }

    @Override
    public void onBlockedUsersLoaded(BlockedUsersList blockedUsers) {
        boolean empty = blockedUsers.getData().isEmpty();
        binding.emptyState.getRoot().setVisibility(empty ? View.VISIBLE : View.GONE);
        binding.list.setVisibility(empty ? View.GONE : View.VISIBLE);
        // A new adapter is set on every load, so after an unblock the list is rebuilt from the
        // server's data instead of being edited in place.
        binding.list.setAdapter(new BlockedUsersAdapter(this, blockedUsers.getData(), this::unblock));
    }

    private void unblock(BlockedUsersList.BlockedUser user) {
        new UserBlockTask(this) {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Any result other than the exact string "true" leaves the list as it was.
                if (result.equals("true")) {
                    loadBlockedUsers();
                }
            }
        }.execute(user.getUserId(), "unblock");
    }
}
