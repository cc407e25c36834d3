/*
 * Binds each BlockedUser into an ItemBlockedUserBinding row and passes a tap on the row's button
 * to the UnblockListener. The adapter never changes its list. After an unblock, the caller, who
 * holds the same list reference, has to update it and notify the adapter.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.models.BlockedUsersList;
import com.witbox.courses.R;

import java.util.List;

import app.databinding.ItemBlockedUserBinding;

/**
 * Rows of the blocked-users screen: the member's name and an unblock button.
 */
public class BlockedUsersAdapter extends RecyclerView.Adapter<BlockedUsersAdapter.BlockedUserViewHolder> {

    public interface UnblockListener {
        void onUnblock(BlockedUsersList.BlockedUser user);
    }

    private final Context context;
    /**
     * This is the caller's list itself, not a copy, so changes to it appear after a notify call.
     */
    private final List<BlockedUsersList.BlockedUser> users;
    private final UnblockListener listener;

    public BlockedUsersAdapter(Context context, List<BlockedUsersList.BlockedUser> users, UnblockListener listener) {
        this.context = context;
        this.users = users;
        this.listener = listener;
    }

    @NonNull
    @Override
    public BlockedUserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToParent is false because RecyclerView adds the row to the parent itself.
        return new BlockedUserViewHolder(ItemBlockedUserBinding.inflate(LayoutInflater.from(context), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BlockedUserViewHolder holder, int position) {
        BlockedUsersList.BlockedUser user = users.get(position);
        holder.binding.txtName.setText(user.getName());
        // The label is localized again on every bind.
        holder.binding.btnUnblock.setText(ApplicationLevel.getInstance().getLocalizedString(R.string.unblock, "unblock"));
        // The lambda captures this position's user, so when a recycled row is rebound, its
        // listener is replaced with the new user's.
        holder.binding.btnUnblock.setOnClickListener(v -> listener.onUnblock(user));
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class BlockedUserViewHolder extends RecyclerView.ViewHolder {

        final ItemBlockedUserBinding binding;

        BlockedUserViewHolder(ItemBlockedUserBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
