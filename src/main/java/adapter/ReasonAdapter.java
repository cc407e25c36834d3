/*
 * Shows an array of reason strings as radio rows and keeps the single choice as a position in the
 * adapter, not in the views. Each tap moves that position and redraws only the old and new rows,
 * and getSelectedReason reads the same position back as a string.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.witbox.courses.R;

/**
 * The reasons a user can give for a report, one radio row each; one at most is selected.
 */
public class ReasonAdapter extends RecyclerView.Adapter<ReasonAdapter.ReasonViewHolder> {

    private final Context context;
    private final String[] reasons;
    /**
     * NO_POSITION until the first tap, so a fresh list has nothing checked.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    public ReasonAdapter(Context context, String[] reasons) {
        this.context = context;
        this.reasons = reasons;
    }

    /** The chosen reason; null while none is chosen. */
    public String getSelectedReason() {
        return selectedPosition == RecyclerView.NO_POSITION ? null : reasons[selectedPosition];
    }

    @NonNull
    @Override
    public ReasonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_report_reason, parent, false);
        return new ReasonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ReasonViewHolder holder, int position) {
        holder.reason.setText(reasons[position]);
        // Set on every bind because rows are recycled; a reused row would otherwise keep the check
        // of the reason it showed before.
        holder.reason.setChecked(position == selectedPosition);
        holder.reason.setOnClickListener(v -> {
            int previous = selectedPosition;
            // Read at tap time rather than captured from position, so it stays right after the
            // rows shift.
            selectedPosition = holder.getAdapterPosition();
            if (previous != RecyclerView.NO_POSITION) {
                notifyItemChanged(previous);
            }
            notifyItemChanged(selectedPosition);
        });
    }

    @Override
    public int getItemCount() {
        return reasons.length;
    }

    static class ReasonViewHolder extends RecyclerView.ViewHolder {

        final RadioButton reason;

        ReasonViewHolder(View itemView) {
            super(itemView);
            reason = itemView.findViewById(R.id.rb_reason);
        }
    }
}
