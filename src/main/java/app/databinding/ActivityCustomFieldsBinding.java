/*
 * Holds the three views of the custom fields screen, found once by id when the binding is built.
 * The fields themselves are not part of the layout; code holding the binding adds them to
 * fieldsContainer. Every data binding override is a no-op.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.witbox.courses.R;

/**
 * Binding for activity_custom_fields, the profile completion screen: the container its fields
 * are added to, the save button and the progress bar. It binds no variables.
 */
public class ActivityCustomFieldsBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout fieldsContainer;
    @NonNull
    public final Button saveButton;
    @NonNull
    public final ProgressBar progressBar;

    public ActivityCustomFieldsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Each view is looked up once under root, so these references stay fixed even if
        // fieldsContainer's children are added or removed later.
        fieldsContainer = root.findViewById(R.id.fields_container);
        saveButton = root.findViewById(R.id.save_button);
        progressBar = root.findViewById(R.id.custom_fields_progress);
        // Clearing the root's plain tag and then calling setRootTag attaches this binding to the
        // root so it can be found from the view.
        root.setTag(null);
        setRootTag(root);
    }

    @NonNull
    public static ActivityCustomFieldsBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes null as the binding component and inflates without a parent, so the root has no
        // parent layout params until the caller attaches it.
        return new ActivityCustomFieldsBinding(null,
                inflater.inflate(R.layout.activity_custom_fields, null, false));
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    /**
     * No variables exist for this layout, so every id is rejected and the call changes nothing.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
