/*
 * setItems merges each page into the shared books list and uses the listener's offset to tell a
 * first page from a later one. It tracks two flags: moreRequested, while a next page is pending,
 * and endReached, once a page comes back short. onBindViewHolder picks one of three price displays
 * and asks for the next page from the last card. The static flags are read and written by other
 * screens.
 */
package adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.BookEntity;
import com.witbox.courses.R;

import java.util.ArrayList;

/**
 * Store-style course cards (the store's catalogue, the wishlist): cover, title and price, the MRP
 * struck through when discounted. Lists come in pages of 12: a list given while the listener's
 * offset is 0 replaces the cards, a later page is appended, and reaching the last card of a full
 * page asks the listener for the next one.
 */
public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.CourseViewHolder> {

    public interface BookClickListener {
        void onCourseClick(BookEntity book);

        /** The skip of the page being shown (0 for the first page). */
        int getOffset();

        /** Loads the first page (false) or the next one (true). */
        void loadCourses(boolean loadMore);
    }

    /**
     * A page shorter than this ends the list; a full page lets the next one be requested.
     */
    private static final int PAGE_SIZE = 12;

    /** True until the first store list has been shown. */
    public static boolean firstLoad = true;
    /** Set when a list of courses changed elsewhere and the screens showing it must reload. */
    public static boolean needsRefresh = false;

    private final Context context;
    private final ArrayList<BookEntity> books;
    private final String currencySymbol;
    private final boolean isLibrary;
    private final BookClickListener listener;
    /**
     * Set while a next-page request is pending, so repeated binds of the last card don't ask
     * twice; setItems clears it.
     */
    private boolean moreRequested = false;
    /**
     * Set once a short page arrives, and reset only when a first page (offset 0) arrives.
     */
    private boolean endReached = false;

    /** isLibrary: the user's own courses, shown without prices. */
    public CourseAdapter(Context context, ArrayList<BookEntity> books, String currencySymbol, boolean isLibrary,
                         BookClickListener listener) {
        this.context = context;
        this.books = books;
        this.currencySymbol = currencySymbol;
        this.isLibrary = isLibrary;
        this.listener = listener;
    }

    public void setItems(ArrayList<BookEntity> page) {
        // An offset of 0 means a new first page: the old cards are dropped and paging is allowed
        // again.
        if (listener.getOffset() == 0) {
            books.clear();
            endReached = false;
        }
        // For example, pages of 12 and then 5 give 17 cards with endReached set, so binding card
        // 17 requests nothing. A last page of exactly 12 leaves endReached false, and the next
        // request returns an empty page that sets it.
        if (page.size() < PAGE_SIZE) {
            endReached = true;
        }
        books.addAll(page);
        // Cleared for every page delivered, including an empty one, so that paging can continue.
        moreRequested = false;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CourseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CourseViewHolder(LayoutInflater.from(context).inflate(R.layout.course_card_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CourseViewHolder holder, int position) {
        final BookEntity book = books.get(position);
        holder.title.setText(book.getTitle());
        Glide.with(context).load(book.getThumbnailUrl()).placeholder(R.drawable.bg_course_cover).into(holder.cover);
        // Rows are recycled, so the MRP text and the strike-through are reset before each bind;
        // otherwise one discounted card's struck MRP could show on a later card.
        holder.mrp.setText("");
        holder.mrp.setPaintFlags(holder.mrp.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        if (isLibrary) {
            // isLibrary is fixed for each adapter, so no row that needs the price ever reuses a
            // view whose price was hidden.
            holder.price.setVisibility(View.GONE);
        } else if ("0".equals(book.getPrice())) {
            holder.price.setText(ApplicationLevel.getInstance().getLocalizedString(R.string.free, "free"));
        } else {
            holder.price.setText(currencySymbol + book.getPrice());
            // The MRP is shown struck through only when it is present and differs from the price
            // as text. For example, price "499" with MRP "999" shows both, while MRP "499" shows
            // no MRP.
            if (book.getMrp() != null && !book.getMrp().equals(book.getPrice())) {
                holder.mrp.setText(currencySymbol + book.getMrp());
                holder.mrp.setPaintFlags(holder.mrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
        holder.itemView.setOnClickListener(v -> listener.onCourseClick(book));

        // Reaching the last card asks for more only while the list hasn't ended and no request is
        // already pending.
        if (position == books.size() - 1 && !endReached && !moreRequested) {
            moreRequested = true;
            // The call is posted rather than made directly, so the load starts after the current
            // layout pass and not during binding.
            holder.itemView.post(() -> listener.loadCourses(true));
        }
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    static class CourseViewHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView title;
        final TextView price;
        final TextView mrp;

        CourseViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.course_cover);
            title = itemView.findViewById(R.id.course_title);
            price = itemView.findViewById(R.id.course_price);
            mrp = itemView.findViewById(R.id.course_mrp);
        }
    }
}
