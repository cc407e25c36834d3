/*
 * Inflates one row per StoreCategoryEntity from the caller's list, shows its title and count, and
 * passes the tapped entity to CategoryClickListener. The list is held by reference and never
 * changed here.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.entities.StoreCategoryEntity;
import com.witbox.courses.R;

import java.util.ArrayList;

/**
 * One row per category: its title and how many items it holds; a tap selects it.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    public interface CategoryClickListener {
        void onCategorySelected(StoreCategoryEntity entity);
    }

    private final ArrayList<StoreCategoryEntity> categories;
    private final CategoryClickListener listener;

    public CategoryAdapter(ArrayList<StoreCategoryEntity> categories, CategoryClickListener listener) {
        this.categories = categories;
        this.listener = listener;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent's context, and not attached, because RecyclerView adds the row
        // itself.
        return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.category_row_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        final StoreCategoryEntity category = categories.get(position);
        holder.title.setText(category.getTitle());
        // String.valueOf turns the count into text; a bare int passed to setText would be read as
        // a string resource id.
        holder.count.setText(String.valueOf(category.getCount()));
        // Each bind captures that position's category, so a recycled row reports the entity it
        // currently shows.
        holder.itemView.setOnClickListener(v -> listener.onCategorySelected(category));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView count;

        CategoryViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.category_title);
            count = itemView.findViewById(R.id.category_count);
        }
    }
}
