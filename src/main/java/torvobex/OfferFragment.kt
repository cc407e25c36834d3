/*
 * Shows one offer image and, on a tap, sends a store_offer_tapped event and opens the offer's
 * course. The offer and the event properties travel in the fragment's arguments, so both survive
 * the fragment being recreated.
 */
package torvobex

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.assessment.AnalyticsTracker
import app.assessment.AppUtils
import app.databinding.StoreOfferItemBinding
import com.bumptech.glide.Glide
import com.galridex.reader.models.StoreOffersItem
import com.witbox.courses.R
import org.json.JSONObject

/**
 * One offer banner of the store: its image; a tap logs the offer (with its position in the list)
 * and opens the course it leads to.
 */
class OfferFragment : Fragment() {

    companion object {
        private const val OFFER = "OFFER"
        private const val EVENT_PROPERTIES = "EVENT_PROPERTIES"

        /**
         * eventProperties must be a JSON object as text, since each tap parses it with JSONObject.
         */
        fun newInstance(offer: StoreOffersItem, eventProperties: String): OfferFragment {
            val fragment = OfferFragment()
            fragment.arguments = Bundle().apply {
                putSerializable(OFFER, offer)
                putString(EVENT_PROPERTIES, eventProperties)
            }
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = StoreOfferItemBinding.inflate(inflater, container, false)
        val offer = requireArguments().getSerializable(OFFER) as StoreOffersItem
        Glide.with(this).load(offer.imageUrl).placeholder(R.drawable.bg_course_cover).into(binding.offerImage)
        binding.root.setOnClickListener {
            // Parsing afresh per tap keeps offer_title from piling onto a shared object; no stored
            // properties give an event with only offer_title.
            val properties = JSONObject(requireArguments().getString(EVENT_PROPERTIES) ?: "{}")
            properties.put("offer_title", offer.title)
            AnalyticsTracker.trackEvent("store_offer_tapped", properties)
            // With a null or empty course URL the tap is still logged but opens nothing.
            if (!offer.courseUrl.isNullOrEmpty()) {
                startActivity(AppUtils.getCourseIntent(requireContext()).putExtra("COURSE_WEB_URL", offer.courseUrl))
            }
        }
        return binding.root
    }
}
