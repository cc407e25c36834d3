/*
 * Abstract data binding for the blocked users screen, holding a back image, an included
 * empty-state binding, a recycler list and a title. Its inflate methods build it from the screen
 * layout without a parent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.witbox.courses.R;

public abstract class BlockedUsersBinding extends ViewDataBinding {

    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView back;
    /**
     * Typed as the included layout's own binding, so its heading, image and subheading are reached
     * through this field, not as separate views here.
     */
    @NonNull
    public final app.databinding.EmptyStateBinding2 emptyState;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView list;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView title;

    protected BlockedUsersBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.appcompat.widget.AppCompatImageView back
        , app.databinding.EmptyStateBinding2 emptyState
        , androidx.recyclerview.widget.RecyclerView list
        , androidx.appcompat.widget.AppCompatTextView title
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.back = back;
        this.emptyState = emptyState;
        this.list = list;
        this.title = title;
    }

    /**
     * Fills in the default binding component and hands off to the two-argument overload.
     */
    @NonNull
    public static BlockedUsersBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }


    @NonNull
    @Deprecated
    public static BlockedUsersBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return (BlockedUsersBinding)inflateInternal(inflater, R.layout.activity_blocked_users, null, false, component);
    }


}
