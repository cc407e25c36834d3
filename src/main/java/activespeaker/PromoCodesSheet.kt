/*
 * onViewCreated localizes the texts, hides the error line, wires the apply and clear buttons and
 * starts loadCodes. loadCodes fetches the offered codes off the main thread and shows either the
 * list or the empty state. Typed and listed codes both go through apply, which needs the host
 * activity to be OrderDetailsActivity and hands it a callback that shows a failure message.
 * CodesAdapter is an inner class so that each row's button can reach the sheet's apply.
 */
package activespeaker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.databinding.PromoCodesBinding
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.activity.OrderDetailsActivity
import com.galridex.reader.models.ApplicablePromoCodesItem
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.witbox.courses.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.HttpClient
import org.json.JSONObject

/**
 * The promo codes of the checkout: a field to type a code and the codes the backend offers for the
 * order; applying one goes through the order screen, which closes this sheet on success and
 * otherwise has the backend's message shown under the field.
 */
class PromoCodesSheet : BottomSheetDialogFragment() {
    private lateinit var binding: PromoCodesBinding

    companion object {
        fun newInstance(orderId: String): PromoCodesSheet {
            val fragment = PromoCodesSheet()
            // The order id is the only argument; loadCodes sends it as orderId.
            fragment.arguments = Bundle().apply { putString("ORDER_ID", orderId) }
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_promo_codes, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val appLevel = ApplicationLevel.getInstance()
        binding.edtPromoCode.hint = appLevel.getLocalizedString(R.string.enter_promo_code, "enter_promo_code")
        binding.txtApply.text = appLevel.getLocalizedString(R.string.apply, "apply")
        binding.txtAvailableOffers.text = appLevel.getLocalizedString(R.string.available_offers, "available_offers")
        binding.txtOopsNoPromoCodes.text = appLevel.getLocalizedString(R.string.no_promo_codes, "no_promo_codes")
        binding.txtInvalidPromoCode.visibility = View.GONE
        // The typed code is trimmed, so " SAVE10 " is applied as "SAVE10" and input made only of
        // spaces counts as empty.
        binding.txtApply.setOnClickListener { apply(binding.edtPromoCode.text.toString().trim()) }
        binding.ibClearCode.setOnClickListener {
            binding.edtPromoCode.setText("")
            // Clearing the field also hides any earlier error.
            binding.txtInvalidPromoCode.visibility = View.GONE
        }
        binding.rvPromoCodes.layoutManager = LinearLayoutManager(requireContext())
        loadCodes()
    }

    private fun apply(code: String) {
        // An empty code never reaches the activity; a listed code whose value is null arrives here
        // as an empty string and stops too.
        if (code.isEmpty()) return
        // The old error is hidden before each attempt so that only the latest failure shows. The
        // cast below throws ClassCastException if the sheet is hosted by any activity other than
        // OrderDetailsActivity.
        binding.txtInvalidPromoCode.visibility = View.GONE
        (requireActivity() as OrderDetailsActivity).applyPromoCode(code) { message ->
            binding.txtInvalidPromoCode.text = message
            binding.txtInvalidPromoCode.visibility = View.VISIBLE
        }
    }

    private fun loadCodes() {
        // A missing ORDER_ID is sent as an empty orderId.
        val params = mapOf("orderId" to (arguments?.getString("ORDER_ID") ?: ""))
        // The coroutine is tied to the view's lifecycle, so it is cancelled when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            // The request and parsing run on the IO dispatcher, and the result comes back to the
            // main thread for the view updates below.
            val codes: List<ApplicablePromoCodesItem> = withContext(Dispatchers.IO) {
                try {
                    val response = HttpClient.get("new/checkout/coupon/applicable/get", params, true)
                    // A status other than 200, a body without a data array, or any thrown
                    // exception gives an empty list, which is shown as the no-promo-codes state.
                    if (response.getStatusCode() == 200) {
                        // The data array is turned back into text so Gson can map it to the list
                        // type that ApplicablePromoCodesTypeToken describes.
                        Gson().fromJson(
                            JSONObject(response.getBody()).getJSONArray("data").toString(),
                            ApplicablePromoCodesTypeToken().type
                        )
                    } else emptyList()
                } catch (e: Exception) {
                    e.printStackTrace()
                    emptyList()
                }
            }
            // Exactly one of the two containers is visible: an empty result hides the list and
            // shows the empty message.
            binding.llPromoCodes.visibility = if (codes.isEmpty()) View.GONE else View.VISIBLE
            binding.llNoPromoCodes.visibility = if (codes.isEmpty()) View.VISIBLE else View.GONE
            // Each load sets a new adapter holding the list just fetched.
            binding.rvPromoCodes.adapter = CodesAdapter(codes)
        }
    }

    private inner class CodesAdapter(private val codes: List<ApplicablePromoCodesItem>) :
        RecyclerView.Adapter<CodesAdapter.CodeHolder>() {

        inner class CodeHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * requireViewById throws if the row layout lacks the id, instead of returning null.
             */
            val code: TextView = view.requireViewById(R.id.txt_code)
            val description: TextView = view.requireViewById(R.id.txt_description)
            val apply: TextView = view.requireViewById(R.id.txt_apply_code)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CodeHolder =
            CodeHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_promo_code, parent, false))

        override fun onBindViewHolder(holder: CodeHolder, position: Int) {
            val item = codes[position]
            holder.code.text = item.code
            holder.description.text = item.description
            holder.apply.text = ApplicationLevel.getInstance().getLocalizedString(R.string.apply, "apply")
            // This calls the sheet's apply function, not the holder's TextView of the same name; a
            // null code becomes empty and is ignored there.
            holder.apply.setOnClickListener { apply(item.code ?: "") }
        }

        override fun getItemCount(): Int = codes.size
    }
}
