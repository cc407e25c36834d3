/*
 * Lists a live poll's answer options using data binding. Each row gets its option, its position
 * and the listener, so a tap can report both the option and the position. Submitted lists are
 * diffed by option.
 */
package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.databinding.PollOptionItemBinding
import com.galridex.reader.models.PollAnswerOption

/**
 * The options of a live poll, one tappable row each; taps go to the listener with the row's
 * position.
 */
class PollOptionAdapter(private val listener: OptionClickListener) :
    ListAdapter<PollAnswerOption, PollOptionAdapter.OptionViewHolder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder =
        OptionViewHolder(PollOptionItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        holder.binding.setOption(getItem(position))
        // The index given to OptionClickListener is the adapter position at the time the row was
        // bound.
        holder.binding.setIndex(position)
        holder.binding.setListener(listener)
        holder.binding.executePendingBindings()
    }

    class OptionViewHolder(val binding: PollOptionItemBinding) : RecyclerView.ViewHolder(binding.root)

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<PollAnswerOption>() {
            // Rows are matched by option, and areContentsTheSame then uses the model's equals to
            // decide whether a rebind is needed.
            override fun areItemsTheSame(oldItem: PollAnswerOption, newItem: PollAnswerOption) =
                oldItem.option == newItem.option

            override fun areContentsTheSame(oldItem: PollAnswerOption, newItem: PollAnswerOption) =
                oldItem == newItem
        }
    }
}
