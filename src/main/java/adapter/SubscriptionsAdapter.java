/*
 * Binds subscription rows and drives paging through a listener the screen supplies, which runs
 * cancel or revoke requests, reports an offset and loads pages. Each bind fills the texts, loads
 * the cover with Glide and sets up the single action button from the status. When the last row of
 * a list holding at least a full page past the offset is bound, the adapter raises the static
 * needsRefresh flag and asks the listener for more. The flag, shared by every instance, blocks
 * repeat requests until it is cleared.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.SubscriptionEntity;
import com.witbox.courses.R;

import java.util.ArrayList;

/**
 * Rows of the subscriptions screen: cover, title, plan, status, start and next billing date and
 * paid cycles. An active subscription offers to cancel (action "0"), a cancelled one to revoke
 * the cancellation (action "2"). Binding the last row of a full page asks for the next page.
 */
public class SubscriptionsAdapter extends RecyclerView.Adapter<SubscriptionsAdapter.SubscriptionViewHolder> {

    public interface SubscriptionActionListener {
        void onSubscriptionAction(SubscriptionEntity subscription, String action);

        int getOffset();

        void loadSubscriptions(boolean loadMore);
    }

    public static final String STATUS_ACTIVE = "active";
    public static final String STATUS_CANCELLED = "cancelled";
    /**
     * Used to judge whether the loaded list ends on a full page.
     */
    private static final int PAGE_SIZE = 12;

    /**
     * Set while a next-page load asked for by this adapter runs; the screen clears it when the
     * load ends.
     */
    public static boolean needsRefresh = false;

    private final Activity activity;
    private final SubscriptionActionListener listener;
    /**
     * The caller's list, cleared in place by reset, so the screen's reference stays the one the
     * adapter shows.
     */
    private final ArrayList<SubscriptionEntity> subscriptions;

    public SubscriptionsAdapter(Activity activity, SubscriptionActionListener listener, ArrayList<SubscriptionEntity> subscriptions) {
        this.activity = activity;
        this.listener = listener;
        this.subscriptions = subscriptions;
    }

    /**
     * Empties the list before it is loaded again from the first page.
     */
    public void reset() {
        subscriptions.clear();
        // Cleared together with the list so that binding the last row of the reloaded list can ask
        // for the next page again.
        needsRefresh = false;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SubscriptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_subscription, parent, false);
        return new SubscriptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SubscriptionViewHolder holder, int position) {
        ApplicationLevel appLevel = ApplicationLevel.getInstance();
        SubscriptionEntity subscription = subscriptions.get(position);
        holder.title.setText(subscription.getTitle());
        holder.plan.setText(subscription.getPlan());
        holder.status.setText(subscription.getStatus());
        holder.date.setText(appLevel.getFormattedLocalizedString(R.string.subscribed_on, "subscribed_on", subscription.getDate()));
        holder.nextBilling.setText(appLevel.getFormattedLocalizedString(R.string.next_billing_date, "next_billing_date", subscription.getNextBillingDate()));
        holder.paidCount.setText(appLevel.getFormattedLocalizedString(R.string.paid_cycles, "paid_cycles", subscription.getPaidCount()));
        // The placeholder shows while the cover loads; Glide ties the request to the activity's
        // lifecycle.
        Glide.with(activity).load(subscription.getThumbnailUrl()).placeholder(R.drawable.bg_course_cover).into(holder.thumbnail);

        // The constant is the receiver, so a null status compares as false instead of throwing,
        // and matching ignores case ("Active" counts).
        if (STATUS_ACTIVE.equalsIgnoreCase(subscription.getStatus())) {
            holder.action.setVisibility(View.VISIBLE);
            holder.action.setText(appLevel.getLocalizedString(R.string.cancel_subscription, "cancel_subscription"));
            holder.action.setOnClickListener(v -> listener.onSubscriptionAction(subscription, "0"));
        } else if (STATUS_CANCELLED.equalsIgnoreCase(subscription.getStatus())) {
            holder.action.setVisibility(View.VISIBLE);
            holder.action.setText(appLevel.getLocalizedString(R.string.revoke_cancellation, "revoke_cancellation"));
            holder.action.setOnClickListener(v -> listener.onSubscriptionAction(subscription, "2"));
        } else {
            // Rows are recycled, so a row with any other status hides the button that a previous
            // binding may have shown.
            holder.action.setVisibility(View.GONE);
        }

        // Example: with getOffset returning 0, binding row 11 of 12 loaded rows asks for more,
        // while row 6 of 7 does not, as 7 is less than 0 + 12.
        if (position == subscriptions.size() - 1 && subscriptions.size() >= listener.getOffset() + PAGE_SIZE && !needsRefresh) {
            // Set before the call so that a rebind of the same row during the load does not
            // request the page twice.
            needsRefresh = true;
            listener.loadSubscriptions(true);
        }
    }

    @Override
    public int getItemCount() {
        return subscriptions.size();
    }

    static class SubscriptionViewHolder extends RecyclerView.ViewHolder {

        final ImageView thumbnail;
        final TextView title;
        final TextView plan;
        final TextView status;
        final TextView date;
        final TextView nextBilling;
        final TextView paidCount;
        final Button action;

        SubscriptionViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.img_thumbnail);
            title = itemView.findViewById(R.id.txt_title);
            plan = itemView.findViewById(R.id.txt_plan);
            status = itemView.findViewById(R.id.txt_status);
            date = itemView.findViewById(R.id.txt_date);
            nextBilling = itemView.findViewById(R.id.txt_next_billing);
            paidCount = itemView.findViewById(R.id.txt_paid_count);
            action = itemView.findViewById(R.id.btn_action);
        }
    }
}
