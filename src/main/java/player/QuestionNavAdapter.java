/*
 * Binds the quiz player's section strip. submitList copies the sections in. Each bind styles one
 * entry by isPassed, looks up its answered count in the view model's current summaries, and wires
 * its taps to the QuestionNavigationListener.
 */
package player;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.models.QuizSummaryDataModel;
import com.witbox.courses.R;

import java.util.ArrayList;
import java.util.List;

import app.assessment.AttemptResult;
import app.databinding.QuizSectionBinding;
import app.viewmodels.QuizSummaryViewModel;

/**
 * The player's horizontal section list. The section being worked in (isPassed) is drawn bold and
 * highlighted; for section-wise tests each entry shows its answered count from the view model's
 * summaries. A tap selects the section, the info button asks for its summary.
 */
public class QuestionNavAdapter extends RecyclerView.Adapter<QuestionNavAdapter.SectionHolder> {

    private final QuestionNavigationListener listener;
    private final QuizSummaryViewModel viewModel;
    private final List<AttemptResult> items = new ArrayList<>();

    public QuestionNavAdapter(QuestionNavigationListener listener, QuizSummaryViewModel viewModel) {
        this.listener = listener;
        this.viewModel = viewModel;
    }

    /**
     * Copies the sections into the adapter's own list, so later changes to the caller's list are
     * not seen. No change notification is sent from here.
     */
    public void submitList(List<AttemptResult> sections) {
        items.clear();
        items.addAll(sections);
    }

    @NonNull
    @Override
    public SectionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SectionHolder(QuizSectionBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SectionHolder holder, int position) {
        AttemptResult item = items.get(position);
        holder.binding.sectionName.setText(item.getLabel());
        holder.binding.sectionName.setTypeface(null, item.isPassed() ? Typeface.BOLD : Typeface.NORMAL);
        holder.binding.getRoot().setBackgroundResource(item.isPassed() ? R.color.section_selected_bg : android.R.color.transparent);
        // Cleared first because holders are recycled. Without this, a section with no matching
        // summary would keep another section's count.
        holder.binding.sectionCount.setText("");
        // Reads the LiveData value at bind time only, so a later change shows when the row is
        // bound again. A null value leaves the count empty.
        List<QuizSummaryDataModel> summaries = viewModel.getSummaryData().getValue();
        if (summaries != null) {
            for (QuizSummaryDataModel summary : summaries) {
                // Matched by section name, and the first match wins. For example, 7 answered out
                // of 20 shows "7/20".
                if (summary.getSectionName().equals(item.getLabel())) {
                    holder.binding.sectionCount.setText(summary.getAnsweredQuestions() + "/" + summary.getNumberOfQuestions());
                    break;
                }
            }
        }
        // getAdapterPosition is read at tap time, so the index follows moves, but it can be
        // RecyclerView.NO_POSITION (-1) while the row is being removed. Taps on the list always
        // pass continueFlag as false.
        holder.binding.getRoot().setOnClickListener(v -> listener.onSectionSelected(item, holder.getAdapterPosition(), false));
        holder.binding.infoButton.setOnClickListener(v -> listener.onSectionInfo(item, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class SectionHolder extends RecyclerView.ViewHolder {
        final QuizSectionBinding binding;

        SectionHolder(QuizSectionBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
