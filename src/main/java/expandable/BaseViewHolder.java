/*
 * Adds nothing to RecyclerView.ViewHolder; it is the required base type of child holders in
 * CourseTocAdapterState.
 */
package expandable;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row holder of an expandable list (parent or child row).
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
