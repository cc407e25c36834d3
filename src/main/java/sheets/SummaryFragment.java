/*
 * Hosts the Compose summary screen in a ComposeView and connects its two actions: back goes to the
 * listener and submit goes to the view model's requestNext.
 */
package sheets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.databinding.FragmentQuizSummaryBinding;
import app.viewmodels.QuizSummaryViewModel;
import quizsummary.QuizSummaryContentKt;

/**
 * The quiz summary shown before a final submit: every section's counts (Compose screen). Back
 * hands control to the listener; submit asks the view model for the next step, which the player
 * turns into the final submit.
 */
public class SummaryFragment extends Fragment {

    public interface SummaryListener {
        void closeUploadPanel();
    }

    private SummaryListener listener;

    public static SummaryFragment newInstance() {
        return new SummaryFragment();
    }

    public void setListener(SummaryListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentQuizSummaryBinding binding = FragmentQuizSummaryBinding.inflate(inflater, container, false);
        // Scoped to the activity, so this screen shares one view model instance with everything
        // else in that activity that asks for QuizSummaryViewModel.
        QuizSummaryViewModel viewModel = new ViewModelProvider(requireActivity()).get(QuizSummaryViewModel.class);
        QuizSummaryContentKt.showQuizSummary(binding.composeView, viewModel,
                () -> listener.closeUploadPanel(), viewModel::requestNext);
        return binding.getRoot();
    }
}
