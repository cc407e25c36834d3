/*
 * Gives the report dialog typed access to its title, description, close and submit buttons, and
 * the RecyclerView that lists the reasons. The reasons come from whatever adapter the caller sets
 * on reasonList. inflate is the only way in shown here.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.witbox.courses.R;

/**
 * Base for activity_report_block: a title, a close button, a description, the list of reasons and
 * the submit button.
 */
public abstract class AbstractReportDialogBinding extends ViewDataBinding {
    public final MaterialButton submitButton;
    public final AppCompatImageButton closeButton;
    public final RecyclerView reasonList;
    public final AppCompatTextView descriptionText;
    public final AppCompatTextView titleText;

    /**
     * Arguments are stored by position; descriptionText and titleText share a type, so swapping
     * them compiles but exchanges the two texts.
     */
    protected AbstractReportDialogBinding(Object _bindingComponent, View _root, int _localFieldCount
            , MaterialButton submitButton
            , AppCompatImageButton closeButton
            , RecyclerView reasonList
            , AppCompatTextView descriptionText
            , AppCompatTextView titleText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.submitButton = submitButton;
        this.closeButton = closeButton;
        this.reasonList = reasonList;
        this.descriptionText = descriptionText;
        this.titleText = titleText;
    }

    /**
     * Always inflates with no parent and without attaching, so the root gets no parent layout
     * params. The caller must place getRoot() into a window or parent itself.
     */
    public static AbstractReportDialogBinding inflate(LayoutInflater inflater) {
        return (AbstractReportDialogBinding) inflateInternal(inflater, R.layout.activity_report_block, null, false, DataBindingUtil.getDefaultComponent());
    }
}
