/*
 * Lists courses as RecyclerView cards, sized either as full-width cards spaced by bottom margins
 * or as fixed-width cards spaced by right margins, with an optional loading row for paging. The
 * adapter owns the course list, the shared analytics JSONObject and the paging flags, and
 * CourseViewHolder reads all of them back through its adapter reference on every bind.
 * addLoadingItem appends an empty placeholder that the last position maps to the footer view type,
 * and removeLoadingItem must drop it before addCourses appends the next page. Once setEndReached
 * has been called, cards switch to a compact style and some taps open the course without
 * analytics.
 */
package torvobex

import android.content.Intent
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.assessment.AnalyticsTracker
import app.assessment.AppUtils
import app.assessment.CourseImageHelper
import app.assessment.Dimens
import app.assessment.UserSession2
import app.databinding.TorvoBexCourseFooterBinding
import app.databinding.TorvoBexCourseItemBinding
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.activity.CourseTocActivity2
import com.galridex.reader.entities.BookEntity
import com.galridex.reader.home.activities.BaseActivity
import com.witbox.courses.R
import org.json.JSONObject
import java.text.NumberFormat
import java.text.ParseException
import kotlin.math.roundToInt

class TorvoBexCourseAdapter(
    private val activity: BaseActivity,
    var courses: ArrayList<BookEntity>,
    val horizontal: Boolean = false,
    val showSeparator: Boolean = false,
    var eventProperties: JSONObject
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Binds one course card; every list, flag, preference and analytics value it reads lives on
     * the adapter, so later changes made through the adapter show up on the next bind.
     */
    class CourseViewHolder(
        private val activity: BaseActivity,
        private val adapter: TorvoBexCourseAdapter,
        private val binding: TorvoBexCourseItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(position: Int) {
            val nf: NumberFormat = NumberFormat.getInstance()
            val preferences = adapter.appPreferences
            val currencySymbol = adapter.currencySymbol
            val chapter = adapter.courses[position]

            var cardWidth: Float
            var marginBottom: Float
            var marginRight: Float

            // With horizontal set, cards span the screen width minus 40dp and are separated by a
            // 40dp bottom margin; the last card loses that margin unless showSeparator is set, and
            // every card loses it once setEndReached has run.
            if (adapter.horizontal) {
                cardWidth = adapter.getCardWidth()
                val cardHeight = Dimens.getAspectHeight(cardWidth)
                binding.courseCard.layoutParams.width = cardWidth.toInt()
                binding.thumbnailLayout.layoutParams.height = cardHeight.toInt()

                marginBottom = 40.0f
                if (position == adapter.courses.size - 1 && !adapter.showSeparator) {
                    marginBottom = 0.0f
                }
                marginRight = 0.0f
                if (adapter.endReachedSet) {
                    marginBottom = 0.0f
                }
            } else {
                // More than one course gives a fixed scaled width of 242 and a 24dp right margin;
                // a single course instead fills the screen width minus 40dp, e.g. 1080 - 110 = 970
                // pixels where 40dp is 110 pixels.
                if (adapter.courses.size > 1) {
                    cardWidth = Dimens.scaledSize(242.0f)
                    val cardHeight = Dimens.getAspectHeight(cardWidth)
                    binding.courseCard.layoutParams.width = cardWidth.toInt()
                    binding.thumbnailLayout.layoutParams.height = cardHeight.toInt()
                    marginBottom = 0.0f
                    marginRight = 24.0f
                } else {
                    cardWidth = adapter.getCardWidth()
                    val cardHeight = Dimens.getAspectHeight(cardWidth)
                    binding.courseCard.layoutParams.width = cardWidth.toInt()
                    binding.thumbnailLayout.layoutParams.height = cardHeight.toInt()
                    marginRight = 24.0f
                    marginBottom = 0.0f
                }
            }

            // Fresh LinearLayout.LayoutParams replace the card's params so the dp margins,
            // converted to pixels, apply on the right and bottom only.
            val layoutParams = LinearLayout.LayoutParams(cardWidth.toInt(), LinearLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.setMargins(
                0, 0,
                Dimens.dpToPx(activity, marginRight).toInt(),
                Dimens.dpToPx(activity, marginBottom).toInt()
            )
            binding.courseCard.layoutParams = layoutParams

            binding.courseTitle.text = chapter.title

            // The discount is parsed with the default locale's NumberFormat; a null discount or a
            // ParseException leaves 0, which every branch below treats as no discount.
            var discountPercent = 0.0
            try {
                chapter.discount?.let { discountPercent = nf.parse(it).toDouble() }
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            // Everything is cleared first because holders are recycled; without this a card could
            // keep a previous course's price text or strikethrough.
            binding.priceText.text = ""
            binding.mrpText.text = ""
            binding.discountText.text = ""
            binding.mrpText.paintFlags = binding.mrpText.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            binding.priceNote.visibility = View.GONE

            // When priceWithoutTax is present it is the amount shown and no percent-off label is
            // set; otherwise price is used. Only the exact string "0" for price or mrp counts as
            // free, so "0.00" is priced normally.
            if (chapter.priceWithoutTax != null) {
                if (chapter.price != "0" && chapter.mrp != "0") {
                    // A positive discount with prices enabled shows the price next to a
                    // struck-through mrp; with prices disabled only mrp is cleared and the price
                    // stays empty.
                    if (discountPercent > 0 && preferences.isPriceDisplayEnabled) {
                        binding.priceText.text = currencySymbol + chapter.priceWithoutTax + chapter.priceEndingLabel
                        binding.mrpText.text = currencySymbol + chapter.mrp + chapter.priceEndingLabel
                        binding.mrpText.paintFlags = binding.priceText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    } else {
                        if (preferences.isPriceDisplayEnabled) {
                            binding.priceText.text = currencySymbol + chapter.priceWithoutTax + chapter.priceEndingLabel
                        }
                        binding.mrpText.text = ""
                    }
                    binding.discountText.text = ""
                } else {
                    binding.priceText.text = activity.strings.get(R.string.free, "free")
                }
            } else {
                if (chapter.price != "0" && chapter.mrp != "0") {
                    if (discountPercent > 0 && preferences.isPriceDisplayEnabled) {
                        binding.priceText.text = currencySymbol + chapter.price + chapter.priceEndingLabel
                        binding.mrpText.text = currencySymbol + chapter.mrp
                        binding.mrpText.paintFlags = binding.mrpText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                        // Discounts between 0 and 1 still strike the mrp but show no percent
                        // label; larger ones are rounded, e.g. 12.6 becomes "13" followed by the
                        // percent-off suffix.
                        if (discountPercent >= 1.0) {
                            binding.discountText.text = discountPercent.roundToInt().toString() +
                                    activity.strings.get(R.string.percent_off_post, "percent_off_post")
                        }
                    } else {
                        // Without a discount the mrp, not price, is the amount shown.
                        if (preferences.isPriceDisplayEnabled) {
                            binding.priceText.text = currencySymbol + chapter.mrp + chapter.priceEndingLabel
                        }
                    }
                } else {
                    binding.priceText.text = activity.strings.get(R.string.free, "free")
                }
            }

            // The free-trial badge is decided here but can be hidden again by the membership and
            // end-reached checks below.
            if (chapter.isFreeTrialAvailableForHome) {
                binding.freeTrialText.text = activity.strings.get(
                    R.string.free_trial_available_feed, "free_trial_available_feed"
                )
                binding.freeTrialLayout.visibility = View.VISIBLE
            } else {
                binding.freeTrialLayout.visibility = View.GONE
            }

            binding.membershipText.text = activity.strings.get(R.string.included_in_membership, "included_in_membership")
            // Either a membership or an active membership is enough when the course is offered in
            // membership; the membership badge then replaces the free-trial badge.
            if (chapter.isAvailableForMembership && adapter.preferences.hasMembership() ||
                chapter.isAvailableForMembership && adapter.preferences.hasActiveMembership()
            ) {
                binding.membershipLayout.visibility = View.VISIBLE
                binding.freeTrialLayout.visibility = View.GONE
            } else {
                binding.membershipLayout.visibility = View.GONE
            }

            // Counts of zero or less hide the label; larger ones are formatted by
            // Dimens.formatUserCount.
            if (chapter.userCount > 0) {
                binding.userCountText.visibility = View.VISIBLE
                binding.userCountText.text = Dimens.formatUserCount(chapter.userCount.toFloat())
            } else {
                binding.userCountText.visibility = View.GONE
            }

            // Ratings show only with the courseRatings feature on, reviews allowed and at least
            // one rating; the value is printed as a float, e.g. 4 becomes "4.0".
            if (preferences.isFeatureEnabled("courseRatings") &&
                chapter.isAllowReview && chapter.totalRatings > 0
            ) {
                binding.ratingText.visibility = View.VISIBLE
                binding.ratingText.text = chapter.rating.toFloat().toString()
            } else {
                binding.ratingText.visibility = View.GONE
            }

            binding.pricingPlansText.text = activity.strings.get(R.string.flexible_pricing_plans, "flexible_pricing_plans")

            val publisher = chapter.publisher
            // A null or empty publisher hides the line; otherwise it reads the by_text string, a
            // space and the publisher.
            if (publisher.isNullOrEmpty()) {
                binding.publisherText.text = ""
                binding.publisherText.visibility = View.GONE
            } else {
                binding.publisherText.text = activity.strings.get(R.string.by_text, "by_text") + " " + publisher
                binding.publisherText.visibility = View.VISIBLE
            }

            // The flexible-pricing line needs both a product variant and price display enabled.
            if (chapter.isProductVariant && preferences.isPriceDisplayEnabled) {
                binding.pricingPlansText.visibility = View.VISIBLE
            } else {
                binding.pricingPlansText.visibility = View.GONE
            }

            CourseImageHelper.loadCourseCover(binding.thumbnailImage, chapter.thumbnailUrl)

            // Once setEndReached has run, a course whose end flag is true or that is available on
            // Android opens directly as a package course with no analytics. Every other tap first
            // writes into the adapter's eventProperties and sends an event.
            binding.courseCard.setOnClickListener { view ->
                val intent: Intent
                if (adapter.endReachedSet && (adapter.endReached || chapter.isAvailableOnAndroid)) {
                    intent = AppUtils.getCourseIntent(activity)
                    intent.putExtra("COURSE_WEB_URL", chapter.webUrlId)
                    intent.putExtra("ITEM_TYPE", chapter.productType)
                    intent.putExtra("IS_PACKAGE_COURSE", true)
                } else {
                    // These puts overwrite keys in the one JSONObject handed to the adapter, so it
                    // holds the last tapped card's values and the caller's reference sees them
                    // too.
                    adapter.eventProperties.put(
                        AnalyticsTracker.AnalyticsParamKeys.bookIdKey, chapter.bookId
                    )

                    // hasVariants is true only for more than one variant; null or a single variant
                    // gives false.
                    if (chapter.productVariants != null) {
                        adapter.eventProperties.put(
                            AnalyticsTracker.AnalyticsParamKeys.hasVariantsKey,
                            chapter.productVariants.size > 1
                        )
                    } else {
                        adapter.eventProperties.put(
                            AnalyticsTracker.AnalyticsParamKeys.hasVariantsKey, false
                        )
                    }

                    // Both package checks compare courseType with "package" case-sensitively;
                    // packageId is the bookId for packages, while null removes the key from the
                    // JSONObject.
                    adapter.eventProperties.put(
                        AnalyticsTracker.AnalyticsParamKeys.isPackageKey,
                        chapter.courseType.equals("package")
                    )

                    adapter.eventProperties.put(
                        AnalyticsTracker.AnalyticsParamKeys.packageIdKey,
                        if (chapter.courseType.equals("package")) chapter.bookId else null
                    )

                    adapter.eventProperties.put(
                        AnalyticsTracker.AnalyticsParamKeys.userIdKey,
                        UserSession2.getInstance(activity).userId
                    )

                    adapter.eventProperties.put(
                        AnalyticsTracker.AnalyticsParamKeys.priceKey, chapter.price
                    )

                    // One-based, and taken from the position captured at bind time.
                    adapter.eventProperties.put(
                        AnalyticsTracker.AnalyticsParamKeys.positionKey, position + 1
                    )

                    // The checkoutV2 session flag, default false, picks only the event name; the
                    // properties are the same.
                    if (UserSession2.getInstance(activity).getBoolean("checkoutV2", false)) {
                        AnalyticsTracker.trackEvent(
                            "course_card_tapped_checkout", adapter.eventProperties
                        )
                    } else {
                        AnalyticsTracker.trackEvent(
                            AnalyticsTracker.AnalyticsEventNames.courseCardTapped,
                            adapter.eventProperties
                        )
                    }

                    intent = AppUtils.getCourseIntent(activity)
                    intent.putExtra("COURSE_WEB_URL", chapter.webUrlId)
                }
                activity.startActivity(intent)
            }

            // This check ignores case, so any casing of "package" shows the package's course
            // count.
            if (chapter.courseType.equals("package", ignoreCase = true)) {
                binding.packageCourseCount.text = activity.strings.getFormatted(
                    R.string.course_count, "course_count", chapter.coursesCountPackage
                )
                binding.packageCourseCount.visibility = View.VISIBLE
            } else {
                binding.packageCourseCount.visibility = View.GONE
            }

            // In the compact style, extra labels are hidden, a divider separates cards but is left
            // off after the last one, and the card uses a neutral background.
            if (adapter.endReachedSet) {
                binding.pricingPlansText.visibility = View.GONE
                binding.ratingText.visibility = View.GONE
                binding.userCountText.visibility = View.GONE
                binding.membershipLayout.visibility = View.GONE
                binding.freeTrialLayout.visibility = View.GONE
                binding.mrpText.visibility = View.GONE
                binding.discountText.visibility = View.GONE
                binding.priceNote.visibility = View.GONE

                if (position == adapter.courses.size - 1) {
                    binding.divider.visibility = View.GONE
                } else {
                    binding.divider.visibility = View.VISIBLE
                }

                binding.courseCard.setBackgroundColor(activity.getColor(R.color.colorNeutral99))
                binding.cardContent.setBackgroundColor(activity.getColor(R.color.colorNeutral99))

                // Sample courses turn the price text into a Preview link that opens the table of
                // contents in sample mode with the course's sample sections and TOC items.
                if (adapter.endReachedSet && chapter.isSample) {
                    binding.priceText.text = activity.strings.get(R.string.preview, "preview")
                    binding.priceText.visibility = View.VISIBLE

                    binding.priceText.setOnClickListener { view ->
                        val intent = Intent(activity, CourseTocActivity2::class.java)
                        intent.putExtra("IS_DOWNLOADED", false)
                        intent.putExtra("TITLE", chapter.title)
                        intent.putExtra("COURSE_ID", chapter.bookId)
                        intent.putExtra("COURSE_TYPE", chapter.courseType)
                        intent.putExtra("IS_SAMPLE", true)
                        intent.putExtra("SAMPLE_SECTIONS", chapter.sampleSectionJsonArray)
                        intent.putExtra("COURSE_TOC_ITEMS", chapter.courseTocItemsJsonArray)
                        activity.startActivity(intent)
                    }
                } else {
                    // Removes any preview listener a recycled holder kept from a sample course.
                    binding.priceText.setOnClickListener(null)
                    binding.priceText.isClickable = false
                    binding.sampleLayout.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Read for the membership checks; appPreferences below comes from the same getInstance call
     * and is read for price display and feature flags.
     */
    var preferences: UserSession2 = UserSession2.getInstance(activity)
    private var appLevel: ApplicationLevel = ApplicationLevel.getInstance()

    private val tag = "TorvoBexCourseItemAdapter"
    private val courseViewType: Int = 1
    var appPreferences: UserSession2 = UserSession2.getInstance(activity)
    /**
     * Read once at construction, falling back to the currency_symbol resource when the session has
     * none.
     */
    var currencySymbol: String = UserSession2.getInstance(activity).currencySymbol
        ?: activity.resources.getString(R.string.currency_symbol)

    /**
     * View type 0 is the loading footer and 1 is a course card; getItemViewType chooses between
     * them.
     */
    private var footerViewType: Int = 0
    /**
     * endReachedSet records that setEndReached was called at all, apart from the value kept in
     * endReached.
     */
    private var endReachedSet = false
    private var endReached = false
    private var loading = false

    /**
     * Appends an empty BookEntity and sets loading so that, as the last item, it is created and
     * bound as the loading footer.
     */
    fun addLoadingItem() {
        loading = true
        val newItems = ArrayList<BookEntity>()
        newItems.add(BookEntity())
        addCourses(newItems)
    }

    /**
     * E.g. a 1080-pixel screen where 40dp is 110 pixels gives 970.
     */
    fun getCardWidth(): Float {
        val screenWidth = Dimens.getScreenWidth(activity)
        val horizontalPadding = Dimens.dpToPx(activity, 40.0f)
        return screenWidth - horizontalPadding
    }

    /**
     * Removes the last item whatever it is, so it must follow addLoadingItem; on an empty list
     * courses[-1] throws and the exception is swallowed, leaving only loading changed.
     */
    fun removeLoadingItem() {
        loading = false
        val position = courses.size - 1
        try {
            val item = courses[position]
            courses.removeAt(position)
            notifyItemRemoved(position)
        } catch (e: Exception) {
        }
    }

    /**
     * Replaces the list instead of clearing it, so a list the caller passed in keeps its items;
     * notifyDataSetChanged then redraws every row.
     */
    fun clearCourses() {
        courses = ArrayList()
        notifyDataSetChanged()
    }

    fun setEndReached(value: Boolean) {
        endReachedSet = true
        endReached = value
    }

    /**
     * Notifies only the appended range, e.g. 10 courses plus 3 new ones inserts at position 10
     * with count 3. If the placeholder is still present, it stays before the new items and is
     * bound as a course card.
     */
    fun addCourses(newGraphyList: ArrayList<BookEntity>) {
        courses.addAll(newGraphyList)
        notifyItemRangeInserted(courses.size - newGraphyList.size, newGraphyList.size)
    }

    override fun getItemCount(): Int = courses.size

    /**
     * Only the last position while loading is the footer, e.g. with 6 items and loading on,
     * position 5.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == courses.size - 1 && loading) footerViewType else courseViewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The footer holder only gets spacing for the horizontal flag; course holders are fully
        // bound by CourseViewHolder.bind.
        when (holder.itemViewType) {
            footerViewType -> {
                val footerViewHolder = holder as LoadingViewHolder
                footerViewHolder.applySpacing(horizontal, 135)
            }
            else -> {
                val viewHolder = holder as CourseViewHolder
                viewHolder.bind(position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(activity)
        return when (viewType) {
            footerViewType -> {
                val footerBinding = TorvoBexCourseFooterBinding.inflate(inflater, parent, false)
                LoadingViewHolder(activity, footerBinding)
            }
            else -> {
                val binding = TorvoBexCourseItemBinding.inflate(inflater, parent, false)
                CourseViewHolder(activity, this, binding)
            }
        }
    }
}
