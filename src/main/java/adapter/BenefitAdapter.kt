/*
 * Inflates one data-bound checklist row per benefit string and sets its text. A null list shows no
 * rows because getItemCount then reports 0.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ItemMembershipChecklistBinding
import com.witbox.courses.R

/**
 * The membership's benefits, one checked line each.
 */
class BenefitAdapter(
    private val context: Context,
    private val benefits: List<String>?
) : RecyclerView.Adapter<BenefitAdapter.BenefitViewHolder>() {

    class BenefitViewHolder(val binding: ItemMembershipChecklistBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BenefitViewHolder {
        /**
         * Inflated with the context passed to the constructor, so that context's theme styles the
         * rows.
         */
        val binding: ItemMembershipChecklistBinding = DataBindingUtil.inflate(
            LayoutInflater.from(context), R.layout.item_membership_checklist, parent, false
        )
        return BenefitViewHolder(binding)
    }

    override fun onBindViewHolder(holder: BenefitViewHolder, position: Int) {
        // The non-null assertion is only reached for a non-null list, since a null list gives a
        // count of 0 and no rows are bound.
        holder.binding.txtBenefit.text = benefits!![position]
    }

    override fun getItemCount(): Int = benefits?.size ?: 0
}
