/*
 * Pages through store offers with one OfferFragment per offer, giving each fragment a JSON string
 * of analytics properties built when the pager asks for that page.
 */
package torvobex

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.assessment.AnalyticsTracker
import com.galridex.reader.models.StoreOffersItem
import org.json.JSONObject

class OffersPagerAdapter(
    fm: FragmentManager?,
    private val offers: ArrayList<StoreOffersItem>
) : FragmentPagerAdapter(fm!!) {

    override fun getItem(position: Int): Fragment {
        val offer = offers[position]
        val eventProperties = JSONObject()
        eventProperties.put(AnalyticsTracker.AnalyticsParamKeys.totalItemsKey, offers.size)
        // Positions are one-based, so the first page reports 1 out of offers.size.
        eventProperties.put(AnalyticsTracker.AnalyticsParamKeys.listPositionKey, position + 1)
        return OfferFragment.newInstance(offer, eventProperties.toString())
    }

    override fun getCount(): Int = offers.size
}
