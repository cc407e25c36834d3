/*
 * Holds a list screen's views for data binding: the NoResultBinding of an included layout, a
 * progress bar and a RecyclerView. A subclass sets them once through the protected constructor,
 * and they are exposed as public final fields.
 */
package app.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ListScreenBaseBinding extends androidx.databinding.ViewDataBinding {
    public final NoResultBinding toolbarLayout;
    public final ProgressBar progressBar;
    public final RecyclerView recyclerView;
    protected ListScreenBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
            , NoResultBinding toolbarLayout
            , ProgressBar progressBar
            , RecyclerView recyclerView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.toolbarLayout = toolbarLayout;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
    }
}
