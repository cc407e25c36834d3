/*
 * Shows course packages as cards in a RecyclerView, with an optional footer view type. The adapter
 * owns the list, and each view holder reads its item from it by position; appendItems grows the
 * list and reports the inserted range. Binding a card sets its width and margins from isCompact,
 * fills the price, MRP and discount text, shows counts and ratings, and shows the first two
 * courses of the package. Tapping a card logs an analytics event and opens the course screen.
 */
package torvobex

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.assessment.AnalyticsTracker
import app.assessment.AnalyticsTracker.AnalyticsEventNames
import app.assessment.AnalyticsTracker.AnalyticsParamKeys
import app.assessment.AppUtils
import app.assessment.CourseImageHelper
import app.assessment.Dimens
import app.assessment.UserSession2
import app.databinding.TorvoBexCourseFooterBinding
import app.databinding.PackageItemBinding
import com.galridex.reader.entities.BookEntity
import com.galridex.reader.home.activities.BaseActivity
import com.witbox.courses.R
import org.json.JSONObject
import java.text.NumberFormat
import java.text.ParseException

class TorvoBexPackageItemAdapter(
    private val activity: BaseActivity,
    val list: ArrayList<BookEntity>,
    /**
     * Whether the layout is compact or otherwise
     */
    val isCompact: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val logTag = "TorvoBexPackageItemAdapter"
    /**
     * View type 0 marks the footer row and 1 a package card, and getItemViewType chooses between
     * them.
     */
    private var loadingViewType = 0
    private val defaultViewType = 1
    /**
     * While this stays false, every position is bound as a package card.
     */
    private var hasLoadingFooter = false

    /**
     * New items go at the end, so the inserted range starts at the old size: with 10 items,
     * appending 5 notifies positions 10 to 14. The list is public, so changes made to it elsewhere
     * need their own notify call.
     */
    fun appendItems(newGraphyList: ArrayList<BookEntity>) {
        val positionStart = list.size
        list.addAll(newGraphyList)
        notifyItemRangeInserted(positionStart, newGraphyList.size)
    }

    override fun getItemCount(): Int = list.size

    override fun getItemViewType(position: Int): Int {
        // The footer takes the last list position and is not an extra row, so while
        // hasLoadingFooter is true the last entry is drawn as the footer.
        return if (position == list.size - 1 && hasLoadingFooter) loadingViewType else defaultViewType
    }

    /**
     * THIS CALLBACK IS USED TO BIND THE DATA TO VIEWHOLDER AFTER VIEWHOLDER CREATION
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // applySpacing only acts when its first argument is false, so the footer gets a fixed
        // scaled height of 300 with 16 dp side margins only in the non-compact layout.
        if (holder.itemViewType == loadingViewType) {
            (holder as LoadingViewHolder).applySpacing(isCompact, 300)
        } else {
            (holder as PackageItemViewHolder).bind(position)
        }
    }

    /**
     * THIS CALLBACK IS USED TO CREATE NEW VIEWHOLDER WHENEVER RECYCLER VIEW REQUIRES A NEW VIEW
     *
     * @return VIEWHOLDER FOR RECYCLER VIEW
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(activity)

        // The holder type created here must match the cast in onBindViewHolder for the same view
        // type, or binding throws a ClassCastException.
        if (viewType == loadingViewType) {
            val binding = TorvoBexCourseFooterBinding.inflate(inflater, parent, false)
            return LoadingViewHolder(activity, binding)
        }

        val binding = PackageItemBinding.inflate(inflater, parent, false)
        return PackageItemViewHolder(activity, this, binding)
    }

    /**
     * CALCULATE THE ITEM WIDTH FROM THE SCREEN WIDTH
     *
     * @return THE ITEM WIDTH
     */
    val itemWidth: Float
        get() {
            // The width is the screen width less 40 dp. For example, if 40 dp is 120 px on a 1080
            // px screen, each item is 960 px wide.
            val screenWidth = Dimens.getScreenWidth(activity)
            return screenWidth - Dimens.dpToPx(activity, 40f)
        }

    /**
     * View holder for package item
     */
    class PackageItemViewHolder(
        private val activity: BaseActivity,
        private val adapter: TorvoBexPackageItemAdapter,
        private val binding: PackageItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * SET THE DATA TO UI
         *
         * @param position current item position
         */
        fun bind(position: Int) {
            val userSession = UserSession2.get(activity)
            val formatter = NumberFormat.getInstance()
            val courseItem = adapter.list[position]

            val currencySymbol = UserSession2.get(activity).currencySymbol

            /**
             * SET THE ITEM WIDTH AND MARGINS ACCORDING TO THE LAYOUT
             */
            val w: Float
            // These defaults belong to the non-compact layout: 24 dp of right spacing between
            // cards and no bottom margin.
            var rightMarginDp = 24f
            var bottomMarginDp = 0f

            if (adapter.isCompact) {
                w = adapter.itemWidth
                binding.packageCard.layoutParams.width = w.toInt()

                // Compact cards are full item width, with no right margin and 24 dp below each
                // card except the last.
                bottomMarginDp = if (position == adapter.list.size - 1) 0f else 24f
                rightMarginDp = 0f
            } else {
                // With more than one item, each card gets a scaled width of 300. A single item
                // stretches to the full item width.
                w = if (adapter.list.size > 1) Dimens.scaledSize(300f) else adapter.itemWidth
                binding.packageCard.layoutParams.width = w.toInt()
            }

            // These params replace the card's earlier ones, so the width is passed again here
            // together with the margins.
            val layoutParams = LinearLayout.LayoutParams(w.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.setMargins(
                0, 0,
                Dimens.dpToPx(activity, rightMarginDp).toInt(),
                Dimens.dpToPx(activity, bottomMarginDp).toInt()
            )
            binding.packageCard.layoutParams = layoutParams


            binding.titleText.text = courseItem.title

            // The discount string is parsed with the default-locale NumberFormat. A null discount
            // leaves 0.0, and a ParseException is logged and also leaves 0.0, so neither case
            // shows a discount.
            var discount = 0.0
            try {
                discount = if (courseItem.discount != null) formatter.parse(courseItem.discount)!!.toDouble() else 0.0
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            // Holders are reused, so the texts and the MRP strike-through are cleared first;
            // otherwise values from an earlier item would stay visible.
            binding.mrpText.text = ""
            binding.discountText.text = ""
            binding.mrpText.paintFlags = binding.mrpText.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()

            if (userSession.isNewLayout) {
                binding.newLayoutView.visibility = View.VISIBLE
            } else {
                binding.newLayoutView.visibility = View.GONE
            }

            // When a price without tax exists, it is the shown price. The MRP is struck through
            // only when the discount is above zero, and the discount text is always empty in this
            // branch.
            if (courseItem.getPriceWithoutTax() != null) {
                if (courseItem.price != "0" && courseItem.mrp != "0") {
                    if (discount > 0) {
                        binding.priceText.setText(currencySymbol + courseItem.getPriceWithoutTax() + courseItem.getPriceEndingLabel())
                        binding.mrpText.text = currencySymbol + courseItem.mrp + courseItem.getPriceEndingLabel()
                        binding.mrpText.paintFlags = binding.priceText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    } else {
                        binding.priceText.setText(currencySymbol + courseItem.getPriceWithoutTax() + courseItem.getPriceEndingLabel())
                        binding.mrpText.text = ""
                    }
                } else {
                    binding.priceText.text = ""
                    binding.priceText.paintFlags = binding.priceText.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                }
                binding.discountText.text = ""
            } else {
                // Without a tax-free price, a positive discount shows the price, the
                // struck-through MRP and the rounded percent: a discount of 12.5 rounds to 13 and
                // shows "(13% off)". With no discount, the MRP is shown as the price.
                if (courseItem.price != "0" && courseItem.mrp != "0") {
                    if (discount > 0) {
                        binding.priceText.setText(currencySymbol + courseItem.price + courseItem.getPriceEndingLabel())
                        binding.mrpText.text = currencySymbol + courseItem.mrp
                        binding.mrpText.paintFlags = binding.mrpText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                        binding.discountText.text = "(" + Math.round(discount) + "% off)"
                    } else {
                        binding.priceText.setText(currencySymbol + courseItem.mrp + courseItem.getPriceEndingLabel())
                    }
                } else {
                    // When either price or mrp is "0", the free label is shown.
                    binding.priceText.text = activity.strings.get(R.string.free, "free")
                }
            }

            if (courseItem.userCount > 0) {
                binding.userCountText.visibility = View.VISIBLE
                binding.userCountText.text = courseItem.userCount.toString()
            } else {
                binding.userCountText.visibility = View.GONE
            }

            // Ratings need all three conditions: the courseRatings feature is on, the course
            // allows reviews, and it has at least one rating.
            if (userSession.isFeatureEnabled("courseRatings") && courseItem.isAllowReview && courseItem.totalRatings > 0) {
                binding.ratingText.visibility = View.VISIBLE
                binding.ratingText.text = courseItem.rating.toFloat().toString()
            } else {
                binding.ratingText.visibility = View.GONE
            }

            binding.packageCard.setOnClickListener { v -> openCourse(courseItem, this, position, v) }

            // Setting the data of package
            binding.coursesCountText.text = courseItem.coursesCountPackage.toString()
            // The card lists two courses by name, so only the courses beyond those are counted: a
            // package of 5 shows 3 more.
            if (courseItem.coursesCountPackage > 2) {
                binding.moreCoursesText.visibility = View.VISIBLE
                binding.moreCoursesText.text = activity.strings
                    .getFormatted(R.string.more_courses, "more_courses", courseItem.coursesCountPackage - 2)
            } else {
                binding.moreCoursesText.visibility = View.GONE
            }
            // get(0) and get(1) throw when the package has fewer than two courses. The catch then
            // ends the bind, so the second slot keeps what it showed before.
            try {
                var item = courseItem.coursesPackage?.get(0)
                CourseImageHelper.loadCourseCover(
                    binding.firstCourseCover,
                    CourseImageHelper.buildCoverUrl(item?.id, item?.version, item?.defaultCover)
                )
                binding.firstCourseTitle.text = item?.title

                item = courseItem.coursesPackage?.get(1)
                CourseImageHelper.loadCourseCover(
                    binding.secondCourseCover,
                    CourseImageHelper.buildCoverUrl(item?.id, item?.version, item?.defaultCover)
                )
                binding.secondCourseTitle.text = item?.title
            } catch (e: Exception) {
            }
        }

        /**
         * Open course details page
         *
         * @param view The item view
         */
        private fun openCourse(courseItem: BookEntity, holder: PackageItemViewHolder, position: Int, view: View) {
            // The position is sent 1-based. The package id is filled only when courseType is
            // "package"; otherwise it is null.
            val properties = JSONObject()
            properties.put(AnalyticsParamKeys.courseIdKey, courseItem.getBookId())
            properties.put(AnalyticsParamKeys.hasVariantsKey, courseItem.productVariants.size > 1)
            properties.put(AnalyticsParamKeys.isPackageKey, courseItem.courseType.equals("package"))
            properties.put(AnalyticsParamKeys.packageIdKey, if (courseItem.courseType.equals("package")) courseItem.bookId else null)
            properties.put(AnalyticsParamKeys.userIdKey, UserSession2.get(holder.activity).userId)
            properties.put(AnalyticsParamKeys.priceKey, courseItem.price)
            properties.put(AnalyticsParamKeys.positionKey, position + 1)
            // The event name depends on the checkoutV2 feature flag.
            val courseCardTappedEvent = if (UserSession2.get(holder.activity).isFeatureEnabled("checkoutV2"))
                "course_card_tapped_checkout" else AnalyticsEventNames.courseCardTapped
            AnalyticsTracker.trackEvent(courseCardTappedEvent, properties)

            // The course screen receives the item's webUrlId under the COURSE_WEB_URL extra.
            val courseIntent = AppUtils.getCourseIntent(holder.activity)
            courseIntent.putExtra("COURSE_WEB_URL", courseItem.webUrlId)
            holder.activity.startActivity(courseIntent)
        }
    }
}
