/*
 * Fills purchase-summary rows from a list the caller owns, one row per entry in list order. The
 * holder finds its four text views once when a row is inflated, and each bind only writes the
 * entry's values into them. A recycled row therefore always shows the entry at its current
 * position.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.PurchaseItemEntity;
import com.witbox.courses.R;

import java.util.ArrayList;

/**
 * Rows of the order summary: each item's title, quantity, price and list price.
 */
public class PurchaseItemsAdapter extends RecyclerView.Adapter<PurchaseItemsAdapter.ItemViewHolder> {

    private final Context context;
    /**
     * Kept by reference, not copied: if the caller changes the list, it must notify the adapter
     * before the rows reflect it.
     */
    private final ArrayList<PurchaseItemEntity> items;

    public PurchaseItemsAdapter(Context context, ArrayList<PurchaseItemEntity> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so the row takes its layout params from the RecyclerView, which
        // attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_purchase_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        ApplicationLevel appLevel = ApplicationLevel.getInstance();
        PurchaseItemEntity item = items.get(position);
        holder.title.setText(item.getTitle());
        // The count reaches the row through the formatted localized label, looked up by both
        // resource id and key name, not as a bare number.
        holder.quantity.setText(appLevel.getFormattedLocalizedString(R.string.quantity_label, "quantity_label", item.getQuantity()));
        holder.price.setText(item.getPrice());
        holder.mrp.setText(item.getMrp());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {

        final TextView title;
        final TextView quantity;
        final TextView price;
        final TextView mrp;

        ItemViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txt_item_title);
            quantity = itemView.findViewById(R.id.txt_quantity);
            price = itemView.findViewById(R.id.txt_price);
            mrp = itemView.findViewById(R.id.txt_mrp);
        }
    }
}
