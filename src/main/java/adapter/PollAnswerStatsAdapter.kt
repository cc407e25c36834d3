/*
 * Lists a poll's per-option answer statistics using data binding. Each row gets the shared
 * PollViewModel and its AnswerAttemptStat, and the layout's binding expressions decide the
 * colouring. Lists arrive through ListAdapter, whose DIFF callback matches rows by option and
 * redraws a row only when the stat's equality changes.
 */
package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.databinding.RecyclerItemPollAnswerBinding
import app.viewmodels.PollViewModel
import com.galridex.reader.models.AnswerAttemptStat

/**
 * A poll's answer statistics, one row per option, coloured against the right answers and the
 * options this user chose (both read from the view model).
 */
class PollAnswerStatsAdapter(private val viewModel: PollViewModel) :
    ListAdapter<AnswerAttemptStat, PollAnswerStatsAdapter.StatViewHolder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StatViewHolder =
        StatViewHolder(RecyclerItemPollAnswerBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: StatViewHolder, position: Int) {
        holder.binding.setViewModel(viewModel)
        holder.binding.setOption(getItem(position))
        // Applies the bound values now instead of on the next frame, so a recycled row never
        // briefly shows the previous option.
        holder.binding.executePendingBindings()
    }

    class StatViewHolder(val binding: RecyclerItemPollAnswerBinding) : RecyclerView.ViewHolder(binding.root)

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<AnswerAttemptStat>() {
            // Two stats are the same row when their option matches, even if their counts differ.
            override fun areItemsTheSame(oldItem: AnswerAttemptStat, newItem: AnswerAttemptStat) =
                oldItem.option == newItem.option

            override fun areContentsTheSame(oldItem: AnswerAttemptStat, newItem: AnswerAttemptStat) =
                oldItem == newItem
        }
    }
}
