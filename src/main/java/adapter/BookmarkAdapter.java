/*
 * Holds a replaceable bookmark list and a listener with three callbacks. A tap passes the whole
 * entity, a long press passes only its courseId, and setBookmarks swaps the list, redraws every
 * row and then tells the listener the data changed.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.entities.BookmarkEntity;
import com.witbox.courses.R;

import java.util.ArrayList;

/**
 * Rows of bookmarks: the selected text and the date. A tap picks the bookmark; a long press opens
 * it as an annotation (its document id).
 */
public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.BookmarkViewHolder> {

    public interface BookmarkClickListener {
        void onBookmarkClick(BookmarkEntity bookmarkEntity);

        void onDataChanged();

        void openAnnotation(String documentId);
    }

    private final Context context;
    /**
     * Not final because setBookmarks replaces the reference; the given list is used as is, not
     * copied.
     */
    private ArrayList<BookmarkEntity> bookmarks;
    private final BookmarkClickListener listener;

    public BookmarkAdapter(Context context, ArrayList<BookmarkEntity> bookmarks, BookmarkClickListener listener) {
        this.context = context;
        this.bookmarks = bookmarks;
        this.listener = listener;
    }

    public void setBookmarks(ArrayList<BookmarkEntity> bookmarks) {
        this.bookmarks = bookmarks;
        notifyDataSetChanged();
        // onDataChanged runs after the swap, so a listener that reads getItemCount sees the new
        // list's size.
        listener.onDataChanged();
    }

    @Override
    public BookmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.bookmark_row, parent, false);
        return new BookmarkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BookmarkViewHolder holder, int position) {
        BookmarkEntity bookmark = bookmarks.get(position);
        holder.textView.setText(bookmark.getNotes());
        holder.dateView.setText(bookmark.getCreatedDate());
        holder.itemView.setOnClickListener(v -> listener.onBookmarkClick(bookmark));
        holder.itemView.setOnLongClickListener(v -> {
            // The courseId field is what goes out as the annotation's document id.
            listener.openAnnotation(bookmark.getCourseId());
            // Returning true consumes the long press, so the same touch doesn't also trigger
            // onBookmarkClick.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return bookmarks.size();
    }

    static class BookmarkViewHolder extends RecyclerView.ViewHolder {
        final TextView textView;
        final TextView dateView;

        BookmarkViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.bookmark_text);
            dateView = itemView.findViewById(R.id.bookmark_date);
        }
    }
}
