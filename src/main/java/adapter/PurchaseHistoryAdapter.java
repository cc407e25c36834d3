/*
 * Binds purchase history rows and drives paging of the history list. onBindViewHolder fills each
 * row, builds tracking buttons per item or for the whole order, and opens
 * PurchaseTransactionActivity with the entity on tap. Paging relies on Callback.getPageOffset and
 * the static refreshPending flag. Binding the last row of a full page sets the flag and calls
 * loadHistory, and the flag blocks further requests until the screen clears it. Dates arrive as
 * UTC timestamps and are shown in the device locale.
 */
package adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.PurchaseTransactionActivity;
import com.galridex.reader.entities.PurchaseHistoryEntity;
import com.galridex.reader.entities.TrackItem;
import com.witbox.courses.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Rows of the purchase history: cover, items, date, amount and order id, with a tracking button
 * for each shipped item. A tap opens the order summary. Binding the last row of a full page asks
 * the callback for the next page.
 */
public class PurchaseHistoryAdapter extends RecyclerView.Adapter<PurchaseHistoryAdapter.HistoryViewHolder> {

    public interface Callback {
        void openTracking(String trackingId);

        int getPageOffset();

        void loadHistory(boolean loadPending);
    }

    /**
     * Set while a next-page load asked for by this adapter runs; the screen clears it when the
     * load ends, so the last row asks again only after that.
     */
    public static boolean refreshPending = false;

    /**
     * Rows per page; a list holding offset + PAGE_SIZE rows or more is taken to have ended on a
     * full page.
     */
    private static final int PAGE_SIZE = 12;

    private final Activity activity;
    /**
     * Held by reference, not copied, so rows reflect changes the caller makes to this list and
     * then notifies.
     */
    private final ArrayList<PurchaseHistoryEntity> items;
    private final Callback callback;

    public PurchaseHistoryAdapter(Activity activity, ArrayList<PurchaseHistoryEntity> items, Callback callback) {
        this.activity = activity;
        this.items = items;
        this.callback = callback;
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_purchase_history, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
        ApplicationLevel appLevel = ApplicationLevel.getInstance();
        PurchaseHistoryEntity item = items.get(position);
        holder.items.setText(item.getItems());
        holder.date.setText(displayDate(item.getDate()));
        holder.amount.setText(item.getAmount());
        holder.orderId.setText(appLevel.getFormattedLocalizedString(R.string.order_id_label, "order_id_label", item.getOrderId()));
        Glide.with(activity).load(item.getThumbnailUrl()).placeholder(R.drawable.bg_course_cover).into(holder.thumbnail);

        // Buttons are cleared first because a recycled row may still hold another order's buttons.
        holder.trackLayout.removeAllViews();
        // A per-item list takes priority: items without a tracking id get no button, and the
        // order-level id is ignored even if it is set.
        if (item.getTrackItemList() != null) {
            for (TrackItem trackItem : item.getTrackItemList()) {
                if (trackItem.getPickrrTrackingId() != null) {
                    addTrackButton(holder.trackLayout, appLevel.getFormattedLocalizedString(R.string.track_item, "track_item", trackItem.getItemName()), trackItem.getPickrrTrackingId());
                }
            }
        } else if (!item.getPickrrTrackingId().isEmpty()) {
            // Without an item list, one button covers the whole order, and only when its tracking
            // id is non-empty.
            addTrackButton(holder.trackLayout, appLevel.getLocalizedString(R.string.track_order, "track_order"), item.getPickrrTrackingId());
        }

        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(activity, PurchaseTransactionActivity.class);
            // The whole entity is passed as an intent extra, so it has to be Serializable or
            // Parcelable.
            intent.putExtra("Items", item);
            activity.startActivity(intent);
        });

        // A last row that ends a full page means the server may hold more.
        if (position == items.size() - 1 && items.size() >= callback.getPageOffset() + PAGE_SIZE && !refreshPending) {
            // For example, offset 12 with 24 rows means the second page was full, so more are
            // requested; 20 rows means a short page, and paging stops. The flag is set before the
            // call so that a rebind during loading does not ask again.
            refreshPending = true;
            callback.loadHistory(true);
        }
    }

    private void addTrackButton(LinearLayout layout, String label, String trackingId) {
        AppCompatButton button = (AppCompatButton) LayoutInflater.from(activity).inflate(R.layout.item_track_button, layout, false);
        button.setText(label);
        button.setOnClickListener(v -> callback.openTracking(trackingId));
        layout.addView(button);
    }

    private static String displayDate(String isoDate) {
        // Parses only this exact pattern, with milliseconds and a literal Z. Locale.US keeps
        // parsing independent of the device language, and UTC is set because the Z is matched as
        // text, not read as a zone.
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        input.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // The output uses the device locale and default time zone, so a late-evening UTC
            // timestamp can show the next day locally. Unparseable or null input gives an empty
            // string.
            return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(input.parse(isoDate));
        } catch (ParseException | NullPointerException e) {
            return "";
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class HistoryViewHolder extends RecyclerView.ViewHolder {

        final ImageView thumbnail;
        final TextView items;
        final TextView date;
        final TextView amount;
        final TextView orderId;
        final LinearLayout trackLayout;

        HistoryViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.img_thumbnail);
            items = itemView.findViewById(R.id.txt_items);
            date = itemView.findViewById(R.id.txt_date);
            amount = itemView.findViewById(R.id.txt_amount);
            orderId = itemView.findViewById(R.id.txt_order_id);
            trackLayout = itemView.findViewById(R.id.ll_track_items);
        }
    }
}
