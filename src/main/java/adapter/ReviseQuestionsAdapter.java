/*
 * Draws a grid of numbered cells from a list of question entries that setItems can replace whole.
 * Binding maps each entry's status string to a background drawable and picks the number's colour
 * from that result. A tap calls the listener given at construction, and swapping the list rebinds
 * every cell.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.entities.ReviseQuestionsEntity;
import com.witbox.courses.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The question palette grid: one numbered cell per question, coloured by its status. A tap hands
 * the question's index (its number minus one) to the listener.
 */
public class ReviseQuestionsAdapter extends RecyclerView.Adapter<ReviseQuestionsAdapter.QuestionHolder> {

    public interface OnQuestionPickedListener {
        void onQuestionPicked(int questionIndex);
    }

    /**
     * Not final: setItems swaps in a new list, and every method reads whichever list is current.
     */
    private List<ReviseQuestionsEntity> items;
    private final OnQuestionPickedListener listener;
    private final int textColor;
    private final int statusTextColor;

    public ReviseQuestionsAdapter(ArrayList<ReviseQuestionsEntity> items, OnQuestionPickedListener listener,
                                  int textColor, int statusTextColor) {
        this.items = items;
        this.listener = listener;
        this.textColor = textColor;
        this.statusTextColor = statusTextColor;
    }

    public void setItems(List<ReviseQuestionsEntity> items) {
        this.items = items;
        // Redraws every cell, since the new list may differ in size and content anywhere.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public QuestionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_revise_question, parent, false);
        return new QuestionHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionHolder holder, int position) {
        ReviseQuestionsEntity item = items.get(position);
        holder.number.setText(String.valueOf(item.getQuestionNo()));
        int background;
        // The status must not be null, as a switch on a null String throws; any unlisted value,
        // including an empty one, gets the not-visited look.
        switch (item.getQuestionStatus()) {
            case "answered":
                background = R.drawable.bg_question_answered;
                break;
            case "skipped":
                background = R.drawable.bg_question_skipped;
                break;
            case "markReview":
                background = R.drawable.bg_question_marked;
                break;
            case "answeredMarkReview":
                background = R.drawable.bg_question_answered_marked;
                break;
            default:
                background = R.drawable.bg_question_not_visited;
                break;
        }
        holder.number.setBackgroundResource(background);
        // Only the not-visited background uses textColor; the four status backgrounds all use
        // statusTextColor.
        holder.number.setTextColor(background == R.drawable.bg_question_not_visited ? textColor : statusTextColor);
        // The index comes from the entry's own number, not the cell's position: the cell showing 7
        // reports 6, whatever order the list is in.
        holder.number.setOnClickListener(v -> listener.onQuestionPicked(item.getQuestionNo() - 1));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class QuestionHolder extends RecyclerView.ViewHolder {
        final TextView number;

        QuestionHolder(View view) {
            super(view);
            number = view.findViewById(R.id.question_number);
        }
    }
}
