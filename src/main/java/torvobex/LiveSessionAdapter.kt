/*
 * Shows live-session cards in a RecyclerView and starts the screen that matches the action a user
 * picks on a card. The adapter owns the `items` list and two flags that pick one of three card
 * layouts. It also holds the shared currency symbol, the preference access and the date parser
 * that both card holders read. Each holder reads its row from `adapter.items` and may keep a
 * countdown timer from the chip helper, which the adapter cancels when the view is recycled. A
 * join tap asks the server for meeting details through a callback that opens a live-class
 * activity; a recording tap opens the player with a stream URL.
 */
package torvobex

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import app.viewmodels.LiveNotesDownloadViewModel

import com.community.activities.MessageActivity
import com.galridex.reader.activity.DyteLiveClassActivity
import com.galridex.reader.activity.ExoPlayerActivity
import com.galridex.reader.activity.ZoomLiveClassActivity
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.home.livesessions.LiveSessionChipHelper
import com.galridex.reader.home.livesessions.LiveSessionStatus
import com.galridex.reader.home.livesessions.LiveSessionsLandingPageActivity
import com.galridex.reader.models.LiveSessionModel
import com.galridex.reader.models.ZoomMeetingResponse
import com.witbox.courses.R

import app.reader.api.ApiError
import app.assessment.ApiUrlProvider
import app.assessment.AppUtils
import app.assessment.CourseCallbacks
import app.assessment.CourseImageHelper
import app.assessment.Dimens
import app.assessment.UserSession2

import app.databinding.TorvoBexCourseFooterBinding
import databinding.AnyfeedLiveSessionCardBinding
import app.databinding.TorvobexLiveSessionItemBinding

import java.text.SimpleDateFormat

/**
 * The three flags decide the whole card path: `isSimpleMode` and `isLocked` pick the layout and
 * holder, `isLocked` also becomes the holder's join mode and blocks card taps, and `joinListener`
 * is the only route to the notes download. `showActions` is not read by any code in this class.
 */
class LiveSessionAdapter(
    val activity: BaseActivity,
    var items: ArrayList<LiveSessionModel>,
    private val isSimpleMode: Boolean = false,
    private val showActions: Boolean = false,
    val isLocked: Boolean = false,
    private val joinListener: LiveNotesDownloadViewModel? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val TAG: String = "TorvoBexLiveSessionItemAdapter"
    /**
     * `VIEW_ITEM` (1) marks normal cards; `loadingViewType` (0) marks the footer row that
     * `getItemViewType` returns for the last position while `isLoading` is set.
     */
    private val VIEW_ITEM = 1
    private var loadingViewType = 0
    /**
     * Shared by both holders to read the price-display switch and the "scenesKey" organisation
     * string on each bind.
     */
    var preferenceManager: UserSession2  = UserSession2.getInstance(activity)
    /**
     * Default symbol for cards; the holders replace it per item when the item is paid, so only
     * free items show this value.
     */
    var currencySymbol : String
    /**
     * Read only by `getItemViewType`, where it turns the last row into the loading footer;
     * `removeLastItem` clears it.
     */
    private var isLoading = false
    /**
     * Used by both holders to turn `startTime` into epoch millis for the chip countdown, so the
     * text must have a literal 'T', three millisecond digits and a numeric zone offset such as
     * +0530.
     */
    var dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
    // Locked lists outside simple mode use the action card layout
    private val useAltLayout : Boolean = if (isSimpleMode || !isLocked) false else true


    /**
     * Falls back to the string resource when the stored symbol is null, so `currencySymbol` never
     * holds null.
     */
    init {
        currencySymbol = preferenceManager.getCurrencySymbol() ?: activity.resources.getString(R.string.currency_symbol)
    }

    /**
     * The view type is checked first, so a loading row always gets the footer, even in simple or
     * locked mode.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val layoutInflater = LayoutInflater.from(activity)

        return if (viewType == loadingViewType) {
            val fBinding: TorvoBexCourseFooterBinding =
                TorvoBexCourseFooterBinding.inflate(layoutInflater, parent, false)
            LoadingViewHolder(activity, fBinding)
        } else if (isSimpleMode || useAltLayout) {
            // Simple mode and locked non-simple lists share this binding; the holder gets
            // `isLocked` as its join mode and `useAltLayout` as its featured mode. In simple mode
            // featured is therefore false, and in the locked non-simple case both are true.
            val cardBinding: TorvobexLiveSessionItemBinding =
                TorvobexLiveSessionItemBinding.inflate(layoutInflater, parent, false)
            LiveSessionActionViewHolder(activity, this, cardBinding, isLocked, useAltLayout)
        } else {
            // Used only when the list is unlocked and not in simple mode.
            val cardBinding: AnyfeedLiveSessionCardBinding =
                AnyfeedLiveSessionCardBinding.inflate(layoutInflater, parent, false)
            LiveSessionViewHolder(activity, this, cardBinding)
        }
    }

    /**
     * A recycled card stops its countdown here, so an old timer does not keep writing into a chip
     * that now shows another session.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // The footer holder has no timer, and casting it to a card holder would throw.
        if(holder.itemViewType == loadingViewType) return

        // This cast follows the same test as `onCreateViewHolder`, so it matches the holder class
        // made for this adapter's mode.
        if (isSimpleMode || useAltLayout){
            (holder as LiveSessionActionViewHolder).timerInstance?.cancel()
        }else{
            (holder as LiveSessionViewHolder).timerInstance?.cancel()
        }

    }

    /**
     * Binding dispatches on the view type and mode in the same order as creation, so each cast
     * meets the class built for that row.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The footer gets spacing that depends on simple mode, with 135 as the size value.
        if (holder.itemViewType == loadingViewType) {
            (holder as LoadingViewHolder).applySpacing(isSimpleMode, 135)

        }else if (isSimpleMode || useAltLayout){

            holder as LiveSessionActionViewHolder
            holder.bindItem(position, joinListener)

        } else {
            holder as LiveSessionViewHolder
            holder.bind(position)
        }
    }

    /**
     * Only the last position can become the footer. With 5 items and `isLoading` true, position 4
     * returns 0 and positions 0 to 3 return 1. The footer replaces the last real item instead of
     * adding a row, since `getItemCount` stays at `items.size`.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == items.size - 1 && isLoading) loadingViewType else VIEW_ITEM
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Clears the loading flag first, so the next `getItemViewType` call for the new last row
     * returns a normal card.
     */
    fun removeLastItem() {
        isLoading = false
        val pos: Int = items.size - 1
        // On an empty list `pos` is -1, so `items[pos]` throws and the catch swallows it; only the
        // flag change takes effect.
        try {
            val lastItem: LiveSessionModel = items[pos]
            items.removeAt(pos)
            notifyItemRemoved(pos)
        } catch (e: Exception) {
        }
    }

    /**
     * Puts in a new list rather than emptying the old one, so a list the caller passed to the
     * constructor keeps its contents. A full refresh is signalled because every position changed.
     */
    fun clearItems() {
        items = ArrayList()
        notifyDataSetChanged()
    }

    /**
     * Appends in place and reports only the new range. Three new items on a list of 10 report
     * positions 10 to 12, so existing cards are not rebound.
     */
    fun appendItems(responseItems: ArrayList<LiveSessionModel>) {
        val previousSize = items.size
        items.addAll(responseItems)
        this.notifyItemRangeInserted(previousSize, responseItems.size)
    }


    /**
     * Renders both the simple card and the locked card. `showJoin` switches between the join/notes
     * footer and the price row, and `isFeatured` switches between a fixed-width card and a
     * full-width one.
     */
    class LiveSessionActionViewHolder(
        private val activity: BaseActivity,
        private val adapter: LiveSessionAdapter,
        private val cardBinding: TorvobexLiveSessionItemBinding,
        private val showJoin: Boolean,
        private val isFeatured: Boolean

    ) : RecyclerView.ViewHolder(cardBinding.root) {

        /**
         * Holds the countdown returned by the chip helper for this card, so the adapter can cancel
         * it when the card is recycled.
         */
        private var timer: CountDownTimer? = null

        val timerInstance:CountDownTimer?
            get() = timer

        /**
         * Every view whose visibility depends on the item is set on each path, because a recycled
         * card may still show the state of an earlier session.
         */
        @SuppressLint("SetTextI18n")
        fun bindItem(position: Int, liveNotesViewModel: LiveNotesDownloadViewModel?) {
            val listItem: LiveSessionModel = adapter.items[position]

            // Paid items use the symbol for their own currency code; free items keep the adapter's
            // default.
            var currency = adapter.currencySymbol
            if (listItem.isPaid == true) {
                currency = AppUtils.getCurrencySymbol(listItem.currency)
            }

            var height: Float

            // Featured cards use a fixed scaled width with new layout params that add top and end
            // margins. Other cards take the screen width minus 40dp from `calculateCardWidth` and
            // only change the width of their existing params.
            if (isFeatured) {
                val cardWidth = Dimens.scaledSize(242f)
                height = Dimens.getAspectHeight(cardWidth)
                cardBinding.imageRoot.layoutParams.height = (height).toInt()

                val layoutParams = LinearLayout.LayoutParams(cardWidth.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
                layoutParams.setMargins(0, Dimens.dpToPx(activity, 25f).toInt(), Dimens.dpToPx(activity, 20f).toInt(), 0)
                cardBinding.rootCard.layoutParams = layoutParams
            } else {
                val cardWidth = adapter.calculateCardWidth()
                height = Dimens.getAspectHeight(cardWidth)
                cardBinding.rootCard.layoutParams.width = cardWidth.toInt()
                cardBinding.imageRoot.layoutParams.height = (height).toInt()
            }

            // Both branches already set this height, so this line applies the same value again.
            cardBinding.imageRoot.layoutParams.height = (height).toInt()



            // Set data to the views
            cardBinding.heading.text = listItem?.title
            // When `startTime` is null the date text becomes null and the view shows nothing.
            cardBinding.txtDate.text = listItem?.startTime?.let {
                AppUtils.formatDate(
                    it,
                    "dd MMMM yyyy"
                )
            }
            // A null start or end time turns into the literal word "null" inside this template,
            // not an empty string.
            cardBinding.txtTime.text = "${listItem?.startTime?.let { AppUtils.formatDate(it, "HH:mm a") }} to ${listItem?.endTime?.let { AppUtils.formatDate(it, "HH:mm a") }}"

            CourseImageHelper.loadCourseCover(cardBinding.cover, CourseImageHelper.buildMediaUrl(listItem?.coverPath))

            // Set only when this card shows the "registrations closed" chip; the registration chip
            // then uses it to hide that chip.
            var isSessionEnded = false

            // Hidden first, so the chip appears only when a branch below sets it or the helper
            // shows it.
            val genericChip = cardBinding.genericChip
            genericChip.visibility = GONE
            if (listItem.zoomResource?.recordingCompleted == true) {
                genericChip.text = activity.applicationLevel.getLocalizedString(R.string.recording_available, "recording_available")
                genericChip.setTextColor(activity.getColor(R.color.textColorPrimary))
                genericChip.setChipBackgroundColorResource(com.paytm.pgsdk.R.color.white)
                genericChip.setChipStrokeColorResource(com.paytm.pgsdk.R.color.white)
                genericChip.setChipIconResource(R.drawable.ic_video_recording)
                genericChip.visibility = VISIBLE
            } else {
                // When `batchLimit` is true, `batchSize` must not be null, or the `!!` throws
                // during binding. A full batch means `registrations` has reached or passed
                // `batchSize`, for example 50 of 50.
                if (listItem.batchLimit == true && listItem.registrations >= listItem.batchSize!!) {
                    // Only the simple unlocked card shows the closed chip; locked and featured
                    // cards leave the chip hidden for a full batch.
                    if(!showJoin && !isFeatured) {
                        isSessionEnded = true

                        genericChip.text = activity.applicationLevel.getLocalizedString(R.string.registrations_closed, "registrations_closed")
                        genericChip.setTextColor(activity.getColor(R.color.textColorPrimary))
                        genericChip.setChipBackgroundColorResource(com.paytm.pgsdk.R.color.white)
                        genericChip.setChipStrokeColorResource(com.paytm.pgsdk.R.color.white)
                        genericChip.setChipIconResource(R.drawable.ic_lapsed_session)
                        genericChip.visibility = VISIBLE
                    }
                } else {
                    // The helper's countdown replaces `timer` only here; without a status or start
                    // time the chip stays hidden and no new timer is made.
                    val sessionStatus = listItem.sessionStatus
                    val startTime = listItem.startTime
                    if (sessionStatus != null && startTime != null) {
                        timer = LiveSessionChipHelper.updateChip(
                            applicationLevel = activity.applicationLevel,
                            chip = genericChip,
                            isRecordingAvailable = listItem.zoomResource?.recordingCompleted ?: false,
                            sessionStatus = sessionStatus,
                            targetMillis = AppUtils.parseDateMillis(startTime, adapter.dateFormat)
                        )
                    }
                }
            }

            val registrationChip = cardBinding.registeredChip
            // Both `showJoin` and `isFeatured` must be false, so locked cards never show the
            // registered chip. A registered user on a full batch sees the registered chip instead
            // of the closed one.
            if (listItem.userRegistered == true && !isFeatured && !showJoin) {
                registrationChip.visibility = VISIBLE
                if (isSessionEnded) genericChip.visibility = GONE
            } else {
                registrationChip.visibility = GONE
            }


            // Locked cards show the action footer and hide the price; unlocked cards hide the
            // footer and show the price row.
            if (showJoin) {
                // In a featured card the join button stays visible but is greyed and disabled
                // unless the session status parses as LIVE, and the date/time row is hidden.
                if (isFeatured) {
                    if (LiveSessionStatus.parse(listItem.sessionStatus) == LiveSessionStatus.LIVE) {
                        cardBinding.viewRecordingButton.background = activity.getDrawable(R.color.colorPrimary)
                        cardBinding.viewRecordingButton.isEnabled = true
                    } else {
                        cardBinding.viewRecordingButton.isEnabled = false
                        cardBinding.viewRecordingButton.background = activity.getDrawable(R.color.text_color_normal)
                    }
                    cardBinding.viewRecordingButton.text = activity.applicationLevel.getLocalizedString(R.string.join_now, "join_now")
                    cardBinding.viewRecordingButton.icon = null
                    cardBinding.viewRecordingButton.visibility = VISIBLE
                    cardBinding.joinDiscussion.text = ""
                    cardBinding.llDateTime.visibility = GONE
                } else {
                    // In non-featured locked cards a finished recording takes priority over a live
                    // status, so the button label becomes "view recording" even when the status is
                    // LIVE.
                    if (listItem.zoomResource?.recordingCompleted == true) {
                        cardBinding.viewRecordingButton.text = activity.applicationLevel.getLocalizedString(R.string.view_recording, "view_recording")
                        cardBinding.viewRecordingButton.visibility = VISIBLE
                        cardBinding.joinDiscussion.text = ""
                    } else {
                        if (LiveSessionStatus.parse(listItem.sessionStatus) == LiveSessionStatus.LIVE) {
                            cardBinding.viewRecordingButton.text = activity.applicationLevel.getLocalizedString(R.string.join_now, "join_now")
                            cardBinding.viewRecordingButton.visibility = VISIBLE
                            cardBinding.joinDiscussion.text = ""
                        } else {
                            cardBinding.viewRecordingButton.visibility = GONE
                            cardBinding.joinDiscussion.text = activity.applicationLevel.getLocalizedString(R.string.join_discussion, "join_discussion")
                            // A non-empty "scenesKey" organisation string hides the discussion
                            // link, and the link shows only when that string is null or empty.
                            val sceneAvailable = adapter.preferenceManager.getOrgString("scenesKey")
                            if (sceneAvailable.isNullOrEmpty().not()) {
                                cardBinding.joinDiscussion.visibility = GONE
                            } else {
                                cardBinding.joinDiscussion.visibility = VISIBLE
                            }
                        }
                    }

                    // The notes button shows only when the item has a whiteboard PDF link, and
                    // then it takes the discussion link's place.
                    var isEmpty= true
                    if(listItem.zoomResource?.whiteboardPDFLink.isNullOrEmpty().not()) isEmpty = false

                    if (isEmpty) {
                        cardBinding.viewDownloadedNotes.visibility = GONE
                    } else {
                        cardBinding.viewDownloadedNotes.visibility = VISIBLE
                        cardBinding.joinDiscussion.visibility = GONE
                    }

                    cardBinding.llDateTime.visibility = VISIBLE

                }

                cardBinding.llPrice.visibility = GONE
                cardBinding.divider.visibility = VISIBLE
                cardBinding.llBottom.visibility = VISIBLE
                // The listeners are set again on every bind, so each tap uses the item now bound
                // to this card rather than an earlier one.
                cardBinding.viewRecordingButton.setOnClickListener { onJoinClick(listItem, this, it) }
                cardBinding.viewDownloadedNotes.setOnClickListener { onDiscussionClick(liveNotesViewModel, listItem, it) }
                cardBinding.joinDiscussion.setOnClickListener { onMessageClick(this, it) }
            } else {
                // The discount text and the strike-through flag are reset before the price logic,
                // because a recycled card may still carry them from a discounted item.
                cardBinding.divider.visibility = GONE
                cardBinding.llBottom.visibility = GONE
                cardBinding.discount.text = ""
                cardBinding.discountPercent.text = ""
                cardBinding.discount.paintFlags = cardBinding.discount.paintFlags and (Paint.STRIKE_THRU_TEXT_FLAG).inv()
                // For paid items the price row follows the organisation's price-display setting;
                // free items always show the row with the "free" label.
                if (listItem?.isPaid == true) {
                    if (adapter.preferenceManager.isPriceDisplayEnabled()) {
                        cardBinding.llPrice.visibility = VISIBLE
                    } else {
                        cardBinding.llPrice.visibility = GONE
                    }

                    // The discount is computed only when both `mrp` and `price` exist; otherwise
                    // it stays null and the card shows `mrp` as the plain price.
                    val discount = if (listItem.mrp != null && listItem.price != null)
                        Dimens.calculateDiscountPercent(listItem.mrp!!.toDouble(), listItem.price!!.toDouble())
                    else null

                    // Any positive discount shows `price` with `mrp` struck through. The percent
                    // label needs at least 1, so a result of 0.5 strikes the old price but shows
                    // no percent, while 24.6 shows 25 after rounding.
                    if (discount != null && discount > 0) {
                        cardBinding.price.text = "$currency${listItem.price}"
                        cardBinding.discount.text = "$currency${listItem.mrp}"
                        cardBinding.discount.paintFlags = cardBinding.discount.paintFlags or (Paint.STRIKE_THRU_TEXT_FLAG)
                        if (discount >= 1) {
                            cardBinding.discountPercent.text = "${Math.round(discount)}${
                                activity.applicationLevel.getLocalizedString(
                                    R.string.percent_off_post, "percent_off_post"
                                )
                            }"
                        }
                    } else {
                        cardBinding.price.text = "$currency${listItem.mrp}"
                    }
                } else {
                    cardBinding.llPrice.visibility = VISIBLE
                    cardBinding.price.text = activity.applicationLevel.getLocalizedString(R.string.free, "free")
                }
            }

            // Set OnClickListener for the root card
            cardBinding.rootCard.setOnClickListener { onCardClick(this, listItem, it) }

        }

        /**
         * Uses the status first: a LIVE session fetches meeting details to join, and otherwise a
         * finished recording opens the player. Both paths need a non-null id and title, and the
         * title goes in as the second argument; if either is null the tap does nothing.
         */
        private fun onJoinClick(listItem: LiveSessionModel, holder: LiveSessionActionViewHolder, it: View) {

            if(LiveSessionStatus.parse(listItem.sessionStatus) == LiveSessionStatus.LIVE){
                listItem.id?.let { id ->
                    listItem.title?.let {zoomMeetingID ->
                        holder.adapter.fetchZoomMeeting(id, zoomMeetingID, listItem.type)
                    }
                }
            }else if (listItem.zoomResource?.recordingCompleted == true) {
                listItem.id?.let { id ->
                    listItem.title?.let { zoomMeetingID ->
                        holder.adapter.playRecording(id, zoomMeetingID)
                    }
                }
            }

        }

        /**
         * Locked lists ignore card taps; other lists open the session landing page with the item
         * id under "ITEM_ID".
         */
        private fun onCardClick(holder: LiveSessionActionViewHolder, listModel: LiveSessionModel, it: View) {

            if(holder.adapter.isLocked) return

            val intent = Intent(holder.activity, LiveSessionsLandingPageActivity::class.java)
            intent.putExtra("ITEM_ID", listModel.id)
            holder.activity.startActivity(intent)

        }

        /**
         * Passes "true" and the item id to the view model's notes download. The id must not be
         * null, and when the adapter was built without a view model the tap does nothing.
         */
        private fun onDiscussionClick(
            liveNotesViewModel: LiveNotesDownloadViewModel?,
            listItem: LiveSessionModel,
            view: View
        ) {
            liveNotesViewModel?.downloadLiveClassNotes("true", listItem.id!!)
        }

        /**
         * Opens the message screen with no session data attached.
         */
        private fun onMessageClick(
            holder: LiveSessionActionViewHolder,
            it: View
        ) {
            val intent = Intent(holder.activity, MessageActivity::class.java)
            holder.activity.startActivity(intent)
        }
    }


    /**
     * The unlocked, non-simple card. It has no join footer, shows the closed chip whenever the
     * batch is full and keeps the same price logic as the action card.
     */
    class LiveSessionViewHolder(
        private val activity: BaseActivity,
        private val adapter: LiveSessionAdapter,
        private val cardBinding: AnyfeedLiveSessionCardBinding
    ) : RecyclerView.ViewHolder(cardBinding.root) {

        /**
         * The adapter cancels this countdown through `timerInstance` when the card is recycled.
         */
        private var timer: CountDownTimer? = null

        val timerInstance:CountDownTimer?
            get() = timer

        /**
         * Each bind resets the chip text, chip visibility, date/time visibility and discount
         * fields, so a reused card shows no leftover state.
         */
        @SuppressLint("SetTextI18n")
        fun bind(position: Int) {
            val listItem: LiveSessionModel = adapter.items[position]

            var currency = adapter.currencySymbol
            if (listItem.isPaid == true) {
                currency = AppUtils.getCurrencySymbol(listItem.currency)
            }

            // Calculate dynamic card width and height
            val cardWidth = if (adapter.items.size > 1)  Dimens.scaledSize(242f) else adapter.calculateCardWidth()
            // A list with more than one item gets the fixed scaled width; a single item stretches
            // to the screen width minus 40dp. The height then comes from the chosen width.
            val imageHeight = Dimens.getAspectHeight(cardWidth)
            cardBinding.rootCard.layoutParams.width = cardWidth.toInt()
            cardBinding.imageRoot.layoutParams.height = (imageHeight).toInt()

            // These new params replace the width set just above, add a 24dp end margin and drop
            // any other settings the inflated params had.
            val layoutParams = LinearLayout.LayoutParams(cardWidth.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.setMargins(0, 0, Dimens.dpToPx(activity, 24f).toInt(), Dimens.dpToPx(activity, 0f).toInt())
            cardBinding.rootCard.layoutParams = layoutParams

            // Set data to the views
            cardBinding.heading.text = listItem?.title
            cardBinding.txtDate.text = listItem?.startTime?.let {
                AppUtils.formatDate(
                    it,
                    "dd MMMM yyyy"
                )
            }
            cardBinding.txtTime.text = "${listItem?.startTime?.let { AppUtils.formatDate(it, "HH:mm a") }} to ${listItem?.endTime?.let { AppUtils.formatDate(it, "HH:mm a") }}"
            CourseImageHelper.loadCourseCover(cardBinding.cover, CourseImageHelper.buildMediaUrl(listItem?.coverPath))

            var isSessionEnded = false

            val genericChip = cardBinding.genericChip
            // The text is cleared as well as hidden, because the helper path may not set text when
            // it leaves the chip hidden.
            genericChip.text = ""
            genericChip.visibility = GONE
            // Unlike the action card, a full batch here shows the closed chip even when a
            // recording exists, and `batchSize` must not be null once `batchLimit` is true.
            if (listItem.batchLimit == true && listItem.registrations >= listItem.batchSize!!) {
                isSessionEnded = true

                genericChip.text = activity.applicationLevel.getLocalizedString(R.string.registrations_closed, "registrations_closed")
                genericChip.setTextColor(activity.getColor(R.color.textColorPrimary))
                genericChip.setChipBackgroundColorResource(com.paytm.pgsdk.R.color.white)
                genericChip.setChipStrokeColorResource(com.paytm.pgsdk.R.color.white)
                genericChip.setChipIconResource(R.drawable.ic_lapsed_session)
                genericChip.visibility = VISIBLE

            }else {
                val sessionStatus = listItem.sessionStatus
                val startTime = listItem.startTime
                // The countdown chip needs both a status and a start time; when either is missing
                // the chip stays hidden and `timer` is not replaced.
                if (sessionStatus != null && startTime != null) {
                    timer = LiveSessionChipHelper.updateChip(
                        applicationLevel = activity.applicationLevel,
                        chip = genericChip,
                        isRecordingAvailable = listItem.zoomResource?.recordingCompleted ?: false,
                        sessionStatus = sessionStatus,
                        targetMillis = AppUtils.parseDateMillis(startTime, adapter.dateFormat)
                    )
                }
            }


            // Here the registered chip depends only on registration, and it hides the closed chip
            // for users already in a full batch.
            val registrationChip = cardBinding.registeredChip
            if (listItem.userRegistered == true) {
                registrationChip.visibility = VISIBLE
                if (isSessionEnded) genericChip.visibility = GONE

            } else {
                registrationChip.visibility = GONE
            }

            cardBinding.txtDate.visibility = VISIBLE
            cardBinding.txtTime.visibility = VISIBLE

            // The strike-through is cleared with a mask, so only that paint flag changes and the
            // other flags on the text stay as they were.
            cardBinding.discount.text = ""
            cardBinding.discountPercent.text = ""
            cardBinding.discount.paintFlags = cardBinding.discount.paintFlags and (Paint.STRIKE_THRU_TEXT_FLAG).inv()

            // Paid items follow the price-display setting, while free items always show the row
            // with the localized "free" label.
            if (listItem?.isPaid == true) {
                if (adapter.preferenceManager.isPriceDisplayEnabled()) {
                    cardBinding.llPrice.visibility = VISIBLE
                } else {
                    cardBinding.llPrice.visibility = GONE
                }
                val discount = if (listItem.mrp != null && listItem.price != null)
                    Dimens.calculateDiscountPercent(listItem.mrp!!.toDouble(), listItem.price!!.toDouble())
                else null

                // A percent label needs a discount of at least 1. For example, if
                // `calculateDiscountPercent` returns 0.4, the old price is struck through with no
                // percent text.
                if (discount != null && discount > 0) {
                    cardBinding.price.text = "$currency${listItem.price}"
                    cardBinding.discount.text = "$currency${listItem.mrp}"
                    cardBinding.discount.paintFlags = cardBinding.discount.paintFlags or (Paint.STRIKE_THRU_TEXT_FLAG)
                    if (discount >= 1) {
                        cardBinding.discountPercent.text = "${Math.round(discount)}${
                            activity.applicationLevel.getLocalizedString(
                                R.string.percent_off_post, "percent_off_post"
                            )
                        }"
                    }
                } else {
                    // Without a positive discount `mrp`, not `price`, is the figure shown, so
                    // items whose price is not below mrp show mrp.
                    cardBinding.price.text = "$currency${listItem.mrp}"
                }
            } else {
                cardBinding.llPrice.visibility = VISIBLE
                cardBinding.price.text = activity.applicationLevel.getLocalizedString(R.string.free, "free")
            }

            // Set OnClickListener for the root card
            cardBinding.rootCard.setOnClickListener { onItemClick(this, listItem, it) }

        }

        /**
         * Locked adapters ignore the tap; otherwise the landing page opens with this item's id.
         */
        private fun onItemClick(
            holder: LiveSessionViewHolder,
            listItem: LiveSessionModel,
            it: View
        ) {
            if(holder.adapter.isLocked) return

            val intent = Intent(holder.activity, LiveSessionsLandingPageActivity::class.java)
            intent.putExtra("ITEM_ID", listItem.id)
            holder.activity.startActivity(intent)
        }
    }

    /**
     * Used for full-width cards. If `dpToPx` returns 110 for 40dp on a 1080-pixel-wide screen, the
     * card is 970 pixels wide.
     */
    fun calculateCardWidth(): Float {
        val screenWidth = Dimens.getScreenWidth(activity)
        return screenWidth - Dimens.dpToPx(activity, 40f)
    }

    /**
     * Only `ZoomMeetingCallback` calls this, for "webinarV2" sessions. It passes the response URL
     * and participant token and leaves the course fields empty or zero.
     */
    private fun startDyteClass(liveSessionId: String, liveSessionTitle: String, courseInfo: ZoomMeetingResponse) {
        var intent = Intent(activity, DyteLiveClassActivity::class.java)
        intent.putExtra("URL", courseInfo.url)
        intent.putExtra("COURSE_ID", "")
        intent.putExtra("COURSE_TYPE", "")
        intent.putExtra("ITEM_TITLE", liveSessionTitle)
        intent.putExtra("TITLE", "")
        intent.putExtra("TIME_TO_LIVE", 0)
        intent.putExtra("IS_STREAM_ENDED", false)
        intent.putExtra("PRE_LIVE_MESSAGE", "")
        intent.putExtra("POST_LIVE_MESSAGE", "")
        intent.putExtra("START_DATE", "")
        intent.putExtra("DYTE_PARTICIPANT_AUTH_TOKEN", courseInfo.dyteAuthToken)
        intent.putExtra("IS_LIVE", true)
        intent.putExtra("ITEM_ID", liveSessionId)
        activity.startActivity(intent)
    }

    /**
     * The request runs through `CourseCallbacks`, and the callback decides later which live-class
     * activity to open, so nothing starts until the server replies.
     */
    fun fetchZoomMeeting(liveSessionId: String, liveSessionTitle: String, meetingType: String?) {
        CourseCallbacks.requestZoomMeeting(liveSessionId, ZoomMeetingCallback(meetingType, this, liveSessionId, liveSessionTitle))
    }

    /**
     * Keeps the session id, title and type from the tap, so the reply can open the right activity
     * after the card may have been rebound to another item.
     */
    private class ZoomMeetingCallback(
        private val meetingType: String?,
        private val adapter: LiveSessionAdapter,
        private val liveSessionId: String,
        private val liveSessionTitle: String
    ) : CourseCallbacks.ZoomApiCallback {

        override fun onSuccess(response: ZoomMeetingResponse) {
            // Only an exact "webinarV2" type goes to the token-based activity; null, empty or any
            // other type opens the Zoom class.
            if (!meetingType.isNullOrEmpty() && meetingType == "webinarV2") {
                adapter.startDyteClass(liveSessionId, liveSessionTitle, response)
            } else {
                adapter.startZoomClass(liveSessionId, liveSessionTitle, response)
            }
        }

        /**
         * On any failure, including a null error, the user sees only the localized generic-error
         * toast.
         */
        override fun onFailure(error: ApiError?) {
            Toast.makeText(adapter.activity, adapter.activity.applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Passes the meeting id, password, JWT, SDK key and secret from the server response, and marks
     * the session as native and live.
     */
    fun startZoomClass(liveSessionId: String, liveSessionTitle: String, courseInfo: ZoomMeetingResponse) {
        val intent = Intent(activity, ZoomLiveClassActivity::class.java)
        intent.putExtra("URL", courseInfo.url)
        intent.putExtra("COURSE_ID", "")
        intent.putExtra("COURSE_TYPE", "")
        intent.putExtra("ITEM_TITLE", liveSessionTitle)
        intent.putExtra("TITLE", "")
        intent.putExtra("TIME_TO_LIVE", 0)
        intent.putExtra("IS_STREAM_ENDED", false)
        intent.putExtra("PRE_LIVE_MESSAGE", "")
        intent.putExtra("POST_LIVE_MESSAGE", "")
        intent.putExtra("START_DATE", "")
        intent.putExtra("ZOOM_MEETING_ID", courseInfo.meetingId)
        intent.putExtra("ZOOM_PASSWORD", courseInfo.meetingPassword)
        intent.putExtra("IS_ZOOM_NATIVE", true)
        intent.putExtra("IS_LIVE", true)
        intent.putExtra("ZOOM_JWT_TOKEN", courseInfo.jwtToken)
        intent.putExtra("KEY", courseInfo.sdkkey)
        intent.putExtra("SECRET", courseInfo.sdksecret)
        intent.putExtra("ITEM_ID", liveSessionId)
        activity.startActivity(intent)
    }

    /**
     * Opens the player for a finished session's recording. The stream URL carries the session,
     * user and organisation ids as query values, built by plain string joining with no URL
     * encoding.
     */
    fun playRecording(liveSessionId: String, liveSessionTitle: String) {
        val intent = Intent(activity, ExoPlayerActivity::class.java)
        // The URL is the configured base URL plus "livesession/", the session id and
        // "/index.m3u8", followed by the mobile, os, authToken, userId and orgId query values.
        intent.data = Uri.parse(
            ApiUrlProvider.getApiUrl("BASE_URL") + "livesession/" + liveSessionId +
                    "/index.m3u8?mobile=mobile&os=android&authToken=" +
                    activity.applicationLevel.sessionId + "&userId=" +
                    activity.applicationLevel.userId + "&orgId=" +
                    activity.applicationLevel.getOrganisationId()
        )
        intent.putExtra("FORCE_VIDEO_COMPLETION", false)
        intent.putExtra("IS_DOWNLOADED", false)
        intent.putExtra("INDEX", "disable")
        intent.putExtra("IS_COMPLETED", false)
        intent.putExtra("COURSE_ID", "")
        intent.putExtra("COURSE_TYPE", "")
        intent.putExtra("SEEK_TO", 0)
        intent.putExtra("ITEM_TITLE", liveSessionTitle)
        intent.putExtra("IS_SAMPLE", false)
        intent.putExtra("ALLOW_DISCUSSION", false)
        intent.putExtra("ITEM_DESCRIPTION", "")
        intent.putExtra("ALLOW_WATER_MARK", true)
        intent.putExtra("ITEM_ID", liveSessionId)
        intent.putExtra("IS_ITEM_DOWNLOADED", false)
        intent.putExtra("IS_ITEM_DOWNLOADABLE", false)
        intent.putExtra("is_live_session", true)

        // Sets the intent action string the player activity is given alongside the data URI.
        intent.action = "com.google.android.exoplayer.demo.action.VIEW"

        activity.startActivity(intent)
    }
}
