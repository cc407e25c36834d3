/*
 * Backs an expandable course table of contents in which each parent row is a section label or a
 * standalone item and each child row is an item inside a section. Binding draws titles, live, new
 * and prerequisite badges, completion and lock marks, and a download control whose look follows
 * the item's download status string. A tap on a row title goes to CourseTocCallback.openItem with
 * a position tag of "first", "last" or "". A tap on the download control goes to handleItemAction,
 * which can start a download (PdfDownloadTask or VideoDownloadTask, then startDownload and
 * DownloadService), cancel one, or delete it. Progress comes back through updateItemStatus, which
 * edits the matching CourseTocItem, refreshes its row and can auto-open the item once it is
 * downloaded.
 */
package adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.CourseTocItem;
import com.galridex.reader.entities.CourseTocParent;
import com.galridex.reader.reciever.DownloadService;
import com.witbox.courses.R;

import activespeaker.ConfirmDialog;

import app.assessment.ApiEndpoint;
import app.assessment.ApiUrlProvider;
import app.assessment.AppUtils;
import app.assessment.DownloadUtils;
import app.assessment.SupportInfo;
import app.assessment.UserSession2;

import download.DownloadManager2;

import expandable.BaseViewHolder;
import expandable.CourseTocAdapterState;
import expandable.ParentHolderBase;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import network.HttpClient;
import network.HttpResponse;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps its own reference to the parent list given to the base state and uses it for id lookups
 * and for the first and last positions; rows are refreshed through the base class notify methods
 * after items are edited in place.
 */
public class CourseTocAdapter extends CourseTocAdapterState<CourseTocParent, CourseTocItem, CourseTocAdapter.ParentViewHolder, CourseTocAdapter.ChildViewHolder> {

    /**
     * Receives open, progress, permission and quality-picker requests from the adapter; only the
     * auto-open path checks it for null, so every other path needs a non-null callback.
     */
    private final CourseTocCallback callback;
    private final Context context;
    private final LayoutInflater inflater;
    private final List<CourseTocParent> parents;
    private final String courseId;
    /**
     * Set only by the first constructor: while true, completed marks are hidden, items missing
     * from downloadedIds show a lock, and download taps do nothing.
     */
    private boolean offline = false;
    /**
     * When true the item treated as "first" is the one at parent index 1 instead of 0, so the list
     * must then hold at least two parents before any row is opened or an auto-open runs.
     */
    private boolean useSecondRoot;
    /**
     * One timestamp is shared by the child title tap and both download taps, so a tap on any of
     * them blocks the others for one second.
     */
    private long lastClickTime = 0;
    private final ApplicationLevel app;
    private final UserSession2 db;
    private String supportEmail;
    private boolean autoOpenPending = false;
    /**
     * When false, updateDownloadView hides the download container every time, though the lock
     * branch in bind can still make the container visible to show the lock.
     */
    private final boolean showDownloadIcon;
    /**
     * Read only through isDownloaded, which runs only while offline, the one mode that sets this
     * list.
     */
    private ArrayList<String> downloadedIds;

    /**
     * Offline constructor: download controls are hidden and items are unlocked only if their id is
     * in downloadedIds.
     */
    public CourseTocAdapter(Context context, String courseID, List<CourseTocParent> parents, CourseTocCallback callback, ArrayList<String> downloadedIds) {
        super(parents);
        this.inflater = LayoutInflater.from(context);
        this.parents = parents;
        this.context = context;
        this.callback = callback;
        this.downloadedIds = downloadedIds;
        this.courseId = courseID;
        this.offline = true;
        this.showDownloadIcon = false;
        this.db = UserSession2.getInstance(context);
        this.app = ApplicationLevel.getInstance();
        this.supportEmail = db.getOrgString("supportEmailBCC");
        // An empty organisation setting falls back to the address from SupportInfo.
        if (supportEmail.isEmpty()) {
            this.supportEmail = SupportInfo.supportEmail;
        }
    }

    /**
     * Online constructor: offline stays false and downloadedIds stays null, which is fine because
     * isDownloaded is never reached in this mode.
     */
    public CourseTocAdapter(Context context, String courseID, List<CourseTocParent> parents, CourseTocCallback callback, boolean showDownloadIcon, boolean backendResponse) {
        super(parents);
        this.inflater = LayoutInflater.from(context);
        this.parents = parents;
        this.context = context;
        this.callback = callback;
        this.showDownloadIcon = showDownloadIcon;
        this.courseId = courseID;
        this.db = UserSession2.getInstance(context);
        app = ApplicationLevel.getInstance();
        supportEmail = db.getOrgString("supportEmailBCC");
        if (supportEmail.isEmpty()) {
            supportEmail = SupportInfo.supportEmail;
        }
        // A backend response moves the "first" position to the second parent.
        if (backendResponse){
            this.useSecondRoot = true;
        } else {
            this.useSecondRoot = false;
        }
    }

    /**
     * Searches each parent item and then its children in list order and returns the first exact,
     * case-sensitive id match, or null when nothing matches or the list is empty; setItemStatus
     * matches ids ignoring case, so the two can disagree on ids that differ only in case.
     */
    private CourseTocItem findItemById(String id) {
        if (parents.size() == 0) {
            return null;
        }
        for (int i = 0; i < parents.size(); i++) {
            CourseTocParent parent = parents.get(i);
            if (parent.getItem().getId().equals(id)) {
                return parent.getItem();
            }
            if (parent.getChildList().size() > 0) {
                List<CourseTocItem> childs = parent.getChildList();
                for (int x = 0; x < childs.size(); x++) {
                    CourseTocItem child = childs.get(x);
                    if (child.getId().equals(id)) {
                        return child;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Holds the views of one child row; the same holder is rebound to other items as rows are
     * recycled, so bind sets every view's state each time.
     */
    public class ChildViewHolder extends BaseViewHolder {

        private final TextView titleView;
        private final TextView subTitleView;
        private final ImageView iconView;
        private final ImageView downloadIcon;
        private final FrameLayout iconContainer;
        private final CircularProgressBar progressBar;
        private final View alternateView;
        private final LinearLayout expandField;
        private final FrameLayout downloadContainer;
        private final AppCompatImageView completedIcon;
        private final AppCompatImageView lockIcon;
        private final LinearLayout titleContainer;
        private final TextView newIconView;
        private final TextView prerequisiteView;

        private ChildViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.course_toc_title);
            subTitleView = itemView.findViewById(R.id.course_toc_sub_title);
            newIconView = itemView.findViewById(R.id.new_icon);
            iconView = itemView.findViewById(R.id.course_toc_icon);
            iconContainer = itemView.findViewById(R.id.flItemIcon);
            expandField = itemView.findViewById(R.id.expand_field);
            alternateView = itemView.findViewById(R.id.alternate_view);
            downloadContainer = itemView.findViewById(R.id.download_icon_container);
            downloadIcon = itemView.findViewById(R.id.download_course_imageview);
            progressBar = itemView.findViewById(R.id.circular_progress_bar);
            completedIcon = itemView.findViewById(R.id.iv_item_completed);
            lockIcon = itemView.findViewById(R.id.iv_lock);
            titleContainer = itemView.findViewById(R.id.title_container);
            prerequisiteView = itemView.findViewById(R.id.txt_prerequisite);
        }

        /**
         * Child rows hide the expand area and show the alternate view; the visibility of each
         * badge is set both ways, since a recycled view may still show the last item's state.
         */
        public void bind(final CourseTocItem item) {
            expandField.setVisibility(View.GONE);
            alternateView.setVisibility(View.VISIBLE);
            titleView.setText(item.getTitle());
            iconView.setImageResource(item.getResourceId());
            if(item.getSubTitle() != null && !item.getSubTitle().isEmpty()){
                subTitleView.setText(item.getSubTitle());
                subTitleView.setVisibility(View.VISIBLE);
            } else {
                subTitleView.setVisibility(View.GONE);
            }
            // A test status of "live" swaps the icon for live classes and live tests; other types
            // keep the resource id icon set above.
            if((item.getTestStatus() != null && item.getTestStatus().equalsIgnoreCase("live"))){
                if(item.getType().equalsIgnoreCase("liveclass")){
                    iconView.setImageResource(R.drawable.ic_live_now_class);
                }else if(item.getType().equalsIgnoreCase("livetest")){
                    iconView.setImageResource(R.drawable.ic_live_test);
                }
            }
            if (item.getType().equals("label")) {
                iconContainer.setVisibility(View.GONE);
            } else {
                iconContainer.setVisibility(View.VISIBLE);
            }
            if(item.isNewItem()){
                newIconView.setVisibility(View.VISIBLE);
            } else {
                newIconView.setVisibility(View.GONE);
            }
            if(item.isPrerequisite()){
                prerequisiteView.setVisibility(View.VISIBLE);
            } else {
                prerequisiteView.setVisibility(View.GONE);
            }
            // Order matters here: the item flag sets the container first, updateDownloadView may
            // then hide it for an unknown status or when showDownloadIcon is false, and the lock
            // branch below may show it again.
            downloadContainer.setVisibility(item.isShowDownloadIcon() ? View.VISIBLE : View.GONE);
            updateDownloadView(item.getDownloadStatus(), item.getDownloadProgress(), downloadIcon, progressBar, downloadContainer);
            // Completion is shown only online; offline rows never show the completed mark.
            if (!offline && item.isCompleted()) {
                completedIcon.setVisibility(View.VISIBLE);
            } else {
                completedIcon.setVisibility(View.GONE);
            }
            lockIcon.setVisibility(View.GONE);
            // A non-label row gets a lock in place of the download control when it is offline and
            // its id is not in downloadedIds, or when either lock flag is set. Example: offline,
            // type "video", id absent from the list gives lock visible, progress ring and download
            // icon hidden.
            if ((offline && !isDownloaded(item.getId()) && !item.getType().equals("label")) || (((item.isLocked() || item.isLocked2()) && !item.getType().equals("label")))) {
                progressBar.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.GONE);
                lockIcon.setVisibility(View.VISIBLE);
                downloadContainer.setVisibility(View.VISIBLE);
            }
            // Listeners are set again on each bind so they capture the item now shown, not the one
            // the recycled view held before.
            this.titleContainer.setOnClickListener(view -> onChildClick(item, view));
            this.downloadIcon.setOnClickListener(view -> onChildDownloadClick(item, view));
        }

        /**
         * Chooses the position tag from where the item sits in the whole list, not from its place
         * within its own section.
         */
        private void onChildClick(CourseTocItem item, View view) {
            // Ignore taps that come within a second of the previous one
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            // "first" means the id equals the item of the root parent (index 1 when useSecondRoot,
            // else 0), ignoring case; "last" means isLastItem holds for the final parent; anything
            // else gets an empty tag.
            if(parents.get(useSecondRoot ? 1: 0).getItem().getId().equalsIgnoreCase(item.getId())){
                callback.openItem(item, "first");
            } else if(isLastItem(parents.get(parents.size() - 1), item.getId())) {
                callback.openItem(item, "last");
            }else {
                callback.openItem(item, "");
            }
        }

        /**
         * The timestamp is updated before the offline and lock checks, so even an ignored tap
         * starts a new one-second window.
         */
        private void onChildDownloadClick(CourseTocItem item, View view) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            if (offline) {
                return;
            }
            // Locked items do not react; an unlocked one goes to handleItemAction, which acts on
            // its current download status.
            if(!item.isLocked() && !item.isLocked2()) {
                handleItemAction(item);
            }
        }
    }

    /**
     * Holds the views of one parent row, including the arrow that expands or collapses its
     * children.
     */
    public class ParentViewHolder extends ParentHolderBase {

        private final TextView titleView;
        private final TextView liveCountView;
        private final ConstraintLayout liveCountLayout;
        private final TextView newIconView;
        private final TextView prerequisiteView;
        private final TextView subTitleView;
        private final ImageView iconView;
        private final ImageView downloadIcon;
        private final FrameLayout iconContainer;
        private final CircularProgressBar progressBar;
        private final View alternateView;
        private final LinearLayout expandField;
        private final FrameLayout downloadContainer;
        private final AppCompatImageView completedIcon;
        private final AppCompatImageView lockIcon;
        private final LinearLayout titleContainer;
        private final AppCompatImageView arrowView;


        private ParentViewHolder(final View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.course_toc_title);
            liveCountView = itemView.findViewById(R.id.tv_live_class_count);
            liveCountLayout = itemView.findViewById(R.id.clLiveClassCount);
            subTitleView = itemView.findViewById(R.id.course_toc_sub_title);
            newIconView = itemView.findViewById(R.id.new_icon);
            iconView = itemView.findViewById(R.id.course_toc_icon);
            iconContainer = itemView.findViewById(R.id.flItemIcon);
            alternateView = itemView.findViewById(R.id.alternate_view);
            arrowView = itemView.findViewById(R.id.image_view);
            expandField = itemView.findViewById(R.id.expand_field);
            downloadContainer = itemView.findViewById(R.id.download_icon_container);
            progressBar = itemView.findViewById(R.id.circular_progress_bar);
            completedIcon = itemView.findViewById(R.id.iv_item_completed);
            lockIcon = itemView.findViewById(R.id.iv_lock);
            downloadIcon = itemView.findViewById(R.id.download_course_imageview);
            titleContainer = itemView.findViewById(R.id.title_container);
            prerequisiteView = itemView.findViewById(R.id.txt_prerequisite);
            // The arrow listener does not depend on the bound item, so it is set once here rather
            // than in bind.
            arrowView.setOnClickListener(view -> onArrowClick(view));
        }

        /**
         * Returns false; expanding and collapsing are driven by onArrowClick and onParentClick,
         * which call expandView and collapseView themselves.
         */
        @Override
        public boolean shouldToggleOnItemClick() {
            return false;
        }

        /**
         * Fills a parent row; the steps mirror ChildViewHolder.bind apart from the live count, the
         * arrow, and the download view being skipped for items that are happening soon.
         */
        public void bind(final CourseTocParent parent, final int position) {
            final CourseTocItem item = parent.getItem();
            alternateView.setVisibility(View.GONE);
            titleView.setText(item.getTitle());
            iconView.setImageResource(item.getResourceId());
            // A label that is happening soon shows its child count in a badge with a bold title.
            // Example: a label with three children shows "3"; any other row hides the badge and
            // resets the typeface to normal.
            if (parent.getItem().getType().equalsIgnoreCase("label") && parent.getItem().isHappeningSoon()) {
                liveCountView.setText(String.valueOf(parent.getChildList().size()));
                liveCountLayout.setVisibility(View.VISIBLE);
                titleView.setTypeface(null, Typeface.BOLD);

            } else {
                liveCountLayout.setVisibility(View.GONE);
                titleView.setTypeface(null, Typeface.NORMAL);
            }
            if((item.getTestStatus() != null && item.getTestStatus().equalsIgnoreCase("live"))){
                if(item.getType().equalsIgnoreCase("liveclass")){
                    iconView.setImageResource(R.drawable.ic_live_now_class);
                }else if(item.getType().equalsIgnoreCase("livetest")){
                    iconView.setImageResource(R.drawable.ic_live_test);
                }
            }
            if(item.isNewItem()){
                newIconView.setVisibility(View.VISIBLE);
            } else {
                newIconView.setVisibility(View.GONE);
            }
            if(item.isPrerequisite()){
                prerequisiteView.setVisibility(View.VISIBLE);
            } else {
                prerequisiteView.setVisibility(View.GONE);
            }
            if(item.getSubTitle() != null && !item.getSubTitle().isEmpty()){
                subTitleView.setText(item.getSubTitle());
                subTitleView.setVisibility(View.VISIBLE);
            } else {
                subTitleView.setVisibility(View.GONE);
            }
            // No children hides the arrow. For an expanded section, collapseIconNoAnim turns the
            // arrow to 180 degrees in 10 ms so a recycled row shows the right angle without
            // visible motion; for a collapsed one, clearAnimation drops any leftover rotation.
            if (parent.getChildList().size() == 0) {
                arrowView.setVisibility(View.GONE);
            } else {
                if (isExpanded()) {
                    collapseIconNoAnim(arrowView);
                } else {
                    arrowView.clearAnimation();
                }
                arrowView.setVisibility(View.VISIBLE);
            }
            iconContainer.setVisibility(item.getType().equals("label") ? View.GONE : View.VISIBLE);
            downloadContainer.setVisibility(item.isShowDownloadIcon() ? View.VISIBLE : View.GONE);
            // Happening-soon items skip updateDownloadView, so neither their status nor
            // showDownloadIcon changes the container visibility set just above.
            if(!item.isHappeningSoon()){
                updateDownloadView(item.getDownloadStatus(), item.getDownloadProgress(), downloadIcon, progressBar, downloadContainer);
            }
            if (!offline && item.isCompleted()) {
                completedIcon.setVisibility(View.VISIBLE);
            } else {
                completedIcon.setVisibility(View.GONE);
            }
            lockIcon.setVisibility(View.GONE);
            // Same lock rule as child rows: offline and not downloaded, or locked, for any type
            // except "label".
            if ((offline && !isDownloaded(item.getId()) && !item.getType().equals("label")) || (((item.isLocked() || item.isLocked2()) && !item.getType().equals("label")))) {
                progressBar.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.GONE);
                lockIcon.setVisibility(View.VISIBLE);
                downloadContainer.setVisibility(View.VISIBLE);
            }

            this.titleContainer.setOnClickListener(view -> onParentClick(item, parent, view));
            this.downloadIcon.setOnClickListener(view -> onDownloadClick(item, view));
        }

        /**
         * Reads isExpanded before toggling: an expanded section rotates the arrow from 180 back to
         * 360 and collapses, a collapsed one rotates it to 180 and expands; the matching pairs
         * must stay in step with the angle set in bind.
         */
        private void onArrowClick(View view) {
            if (isExpanded()) {
                expandIcon(arrowView);
                expandField.invalidate();
                collapseView();
            } else {
                collapseIcon(arrowView);
                expandField.invalidate();
                expandView();
            }
        }

        private void onParentClick(CourseTocItem item, CourseTocParent parent, View view) {
            // Labels toggle their section, other items are opened
            if (item.getType().equalsIgnoreCase("label")) {
                // A label with no children has nothing to toggle, so the tap is ignored.
                if (parent.getChildList().size() == 0) {
                    return;
                }
                if (isExpanded()) {
                    expandIcon(arrowView);
                    expandField.invalidate();
                    collapseView();
                } else {
                    collapseIcon(arrowView);
                    expandField.invalidate();
                    expandView();
                }
            } else if (parents.size() > 0) {
                if(parents.get(useSecondRoot ? 1: 0).getItem().getId().equalsIgnoreCase(item.getId())){
                    callback.openItem(item, "first");
                } else if(isLastItem(parents.get(parents.size() - 1), item.getId())) {
                    callback.openItem(item, "last");
                }else {
                    callback.openItem(item, "");
                }
            }
        }

        /**
         * Same rules as the child download tap: one-second gate, no action offline, and no action
         * for locked items.
         */
        private void onDownloadClick(CourseTocItem item, View view) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            if (offline) {
                return;
            }
            if(!item.isLocked() && !item.isLocked2()) {
                handleItemAction(item);
            }
        }
    }

    /**
     * Allows another download while this course's downloaded count is under the organisation
     * limit, and after that only if the store allows this course on this device. Example: limit
     * "3" with 2 downloaded returns true; with 3 it asks isAllowedOnDevice. The setting must hold
     * a whole number, or parseInt throws NumberFormatException.
     */
    private boolean canDownloadMore(String courseId) {
        int limit = Integer.parseInt(db.getOrgString("downloadsPerCourse"));
        int downloaded = db.getDownloadCount(courseId);
        if (downloaded < limit) return true;
        return db.isAllowedOnDevice(courseId, AppUtils.getDeviceId(context));
    }

    /**
     * Checks <downloadDir>/<userId>/<courseId>: a missing folder counts as empty, and a folder
     * counts as empty when it holds no subfolder. Example: only "v9.json" inside returns true. A
     * null or empty course id returns false.
     */
    private boolean isCourseFolderEmpty() {
        if (courseId == null || courseId.isEmpty()) return false;
        String path = DownloadUtils.getDownloadDir(context) + "/" + ApplicationLevel.getInstance().getUserId() + "/" + courseId;
        File courseDir = new File(path);
        if (!courseDir.isDirectory()) return true;
        File[] files = courseDir.listFiles();
        for (File f : files) {
            if (f.isDirectory()) return false;
        }
        return true;
    }

    private boolean isDownloaded(String id) {
        return downloadedIds.contains(id);
    }

    /**
     * Removes the stored download record and the downloaded item entry, resets the row to NONE
     * with progress 0, and shows a success toast; null or empty ids are skipped.
     */
    private void deleteItem(String itemId) {
        if (itemId == null || itemId.isEmpty()) return;
        DownloadUtils.removeDownload(db, courseId, itemId);
        db.removeDownloadedItem(itemId);
        updateItemStatus(itemId, "NONE", -1);
        Toast.makeText(context, app.getLocalizedString(R.string.delete_success_message, "delete_success_message"), Toast.LENGTH_SHORT).show();
    }

    private boolean deleteCourseFiles(String courseId) {
        return deleteLocalFile(courseId);
    }

    /**
     * Shows the same generic error toast for every event; the event name does not change the
     * message.
     */
    private void showError(String eventName) {
        Toast.makeText(context, app.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shown when the download limit is reached; both listener methods are empty, so the dialog
     * only informs. The context must be an AppCompatActivity, or the cast throws
     * ClassCastException.
     */
    private void showConfirmDialog() {
        ConfirmDialog cd = new ConfirmDialog();
        cd.setup(false, true, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancelDownload() {
            }

            @Override
            public void onDelete() {
            }
        });
        cd.show(((AppCompatActivity) context).getSupportFragmentManager(), cd.getTag());
    }

    /**
     * Maps the status string, ignoring case, to icon, icon size and ring state. Example:
     * "DOWNLOADING" with 45 shows the stop icon at 10 dp and a ring at 45 of 100; "DOWNLOADED"
     * shows the done icon at 30 dp with the ring hidden; any unknown status hides the container.
     */
    private void updateDownloadView(String status, int progress, ImageView icon, CircularProgressBar progressBar, FrameLayout iconContainer) {
        if (status.equalsIgnoreCase("NONE")) {
            icon.setImageResource(R.drawable.ic_download_new);
            setIconSize(30, icon);
            progressBar.setVisibility(View.GONE);
            progressBar.setProgress(0);
            progressBar.setIndeterminateMode(false);
        } else if (status.equalsIgnoreCase("DOWNLOADING")) {
            icon.setImageResource(R.drawable.ic_stop_download);
            setIconSize(10, icon);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
            progressBar.setProgressMax(100);
            progressBar.setIndeterminateMode(false);
        } else if (status.equalsIgnoreCase("DOWNLOADED")) {
            icon.setImageResource(R.drawable.ic_downloaded_new);
            setIconSize(30, icon);
            progressBar.setVisibility(View.GONE);
            progressBar.setProgress(0);
            progressBar.setIndeterminateMode(false);
        } else if (status.equalsIgnoreCase("QUEUED") || status.equalsIgnoreCase("PROCESSING")) {
            icon.setImageResource(R.drawable.ic_stop_download);
            setIconSize(10, icon);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminateMode(true);
        } else {
            iconContainer.setVisibility(View.GONE);
        }
        // Applied last, so hiding the icon wins over every status branch.
        if (!this.showDownloadIcon) {
            iconContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Converts dp to pixels and replaces the view's layout params with square, centred FrameLayout
     * params, so the icon must sit directly inside a FrameLayout.
     */
    private void setIconSize(int dp, ImageView view) {
        int sizeDp = AppUtils.dpToPx(context, dp);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(sizeDp, sizeDp, Gravity.CENTER);
        view.setLayoutParams(params);
    }

    // Stores the new status on the matching item and refreshes its row; unknown ids are ignored
    private void setItemStatus(String id, String status, int progress) {
        // The scan stops at the first match, parents before their children, with ids compared
        // ignoring case.
        boolean foundElseparent = false;
        int indexElse = -1;
        int indexParent = -1;
        for (int i = 0; i < parents.size(); i++) {
            CourseTocParent parent = parents.get(i);
            CourseTocItem item = parent.getItem();
            if (item.getId().equalsIgnoreCase(id)) {
                indexParent = i;
                item.setDownloadStatus(status);
                // Progress is stored only when positive, and -1 resets it to 0; 0 or any other
                // negative value keeps the old progress. Example: "DOWNLOADING" with 0 keeps the
                // last percentage on screen.
                if (progress > 0) item.setDownloadProgress(progress);
                else if (progress == -1) item.setDownloadProgress(0);
                break;
            }
            if (parent.getChildList().size() > 0) {
                List<CourseTocItem> childList = parent.getChildList();
                for (int j = 0; j < childList.size(); j++) {
                    CourseTocItem child = childList.get(j);
                    if (child.getId().equalsIgnoreCase(id)) {
                        child.setDownloadStatus(status);
                        if (progress > 0) child.setDownloadProgress(progress);
                        else if (progress == -1) child.setDownloadProgress(0);
                        indexParent = i;
                        indexElse = j;
                        foundElseparent = true;
                        break;
                    }
                }
                if (foundElseparent) break;
            }
        }
        // A child match refreshes just that child row; a parent match refreshes all parents
        // through notifyParentDataSetChanged(true); no match refreshes nothing.
        if (indexParent >= 0 && indexElse >= 0) {
            this.notifyChildChanged(indexParent, indexElse);
        } else if (indexParent >= 0) {
            this.notifyParentDataSetChanged(true);
        }
    }

    /**
     * Rotates the arrow from 180 to 360 degrees around its centre over 300 ms; fillAfter keeps the
     * final angle once the animation ends.
     */
    private void expandIcon(ImageView icon) {
        final RotateAnimation anim = new RotateAnimation(180.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(300L);
        anim.setFillAfter(true);
        icon.setAnimation(anim);
    }

    /**
     * Rotates the arrow from 360 to 180 degrees over 300 ms and keeps the turned angle.
     */
    private void collapseIcon(ImageView icon) {
        final RotateAnimation anim = new RotateAnimation(360.0f, 180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(300L);
        anim.setFillAfter(true);
        icon.setAnimation(anim);
    }

    /**
     * Same rotation as collapseIcon but over 10 ms, used in bind to restore the angle of an
     * expanded row without visible motion.
     */
    private void collapseIconNoAnim(ImageView icon) {
        final RotateAnimation anim = new RotateAnimation(360.0f, 180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(10L);
        anim.setFillAfter(true);
        icon.setAnimation(anim);
    }

    /**
     * Tests the last child of the parent when it has children, otherwise the parent item itself,
     * with an exact, case-sensitive compare. Example: a final section with children a, b, c
     * matches only "c".
     */
    private boolean isLastItem(CourseTocParent parent, String itemId) {
        CourseTocItem item;
        if (parent.getChildList().size() > 0) {
            List<CourseTocItem> childs = parent.getChildList();
            item = childs.get(childs.size() - 1);
        } else {
            item = parent.getItem();
        }
        return item.getId().equals(itemId);
    }

    @Override
    public ParentViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup, int viewType) {
        // Inflates without attaching, because the RecyclerView attaches the row view itself.
        View view = inflater.inflate(R.layout.course_toc_item_parent, parentViewGroup, false);
        return new ParentViewHolder(view);
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup childViewGroup, int viewType) {
        View view = inflater.inflate(R.layout.course_toc_item_child, childViewGroup, false);
        return new ChildViewHolder(view);
    }

    @Override
    public void onBindParentViewHolder(ParentViewHolder parentViewHolder, int parentPosition, CourseTocParent parent) {
        // The position is passed to bind as well as the parent.
        parentViewHolder.bind(parent, parentPosition);
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder childViewHolder, int parentPosition, int childPosition, CourseTocItem child) {
        childViewHolder.bind(child);
    }

    /**
     * Maps external download statuses onto the four display statuses NONE, QUEUED, DOWNLOADING,
     * PROCESSING, plus DOWNLOADED; strings not listed fall through the switch and change nothing.
     */
    public void updateItemStatus(String id, String status, int progress) {
        switch (status) {
            case "QUEUED":
                setItemStatus(id, "QUEUED", progress);
                break;
            case "DOWNLOADING":
                setItemStatus(id, "DOWNLOADING", progress);
                break;
            // Deleted or cancelled downloads reset the row and show the cancel toast.
            case "DELETED":
            case "CANCELLED":
                setItemStatus(id, "NONE", -1);
                Toast.makeText(context, app.getLocalizedString(R.string.download_cancelled, "download_cancelled"), Toast.LENGTH_SHORT).show();
                break;
            case "PROCESSING":
                setItemStatus(id, "PROCESSING", -1);
                break;
            // Every failure status resets the row to NONE and shows the generic error toast.
            case "ERROR":
            case "FAILED":
            case "REMOVED":
            case "PROCESSING_ERROR":
                setItemStatus(id, "NONE", -1);
                showError(status);
                break;
            case "DOWNLOADED":
                setItemStatus(id, "DOWNLOADED", -1);
                // Auto-open runs only after requestAutoOpen. If the callback is missing or
                // declines this id, the flag stays set, so a later completed download can still
                // trigger it.
                if (autoOpenPending) {
                    if (callback == null) {
                        return;
                    } else {
                        if (callback.shouldAutoOpen(id)) {
                            autoOpenPending = false;
                        } else {
                            return;
                        }
                    }
                    // The root item is opened straight from the parent list; other ids go through
                    // findItemById, which compares ids exactly, so an id that matches here only
                    // when case is ignored opens nothing.
                    CourseTocParent firstParent = useSecondRoot ? parents.get(1) : parents.get(0);
                    if (firstParent.getItem().getId().equalsIgnoreCase(id)) {
                        callback.openItem(firstParent.getItem(), "first");
                    } else if(isLastItem(parents.get(parents.size() - 1), id)) {
                        CourseTocItem item = findItemById(id);
                        if(item != null){
                            callback.openItem(item, "last");
                        }
                    } else {
                        CourseTocItem item = findItemById(id);
                        if (item != null) {
                            callback.openItem(item, "");
                        }
                    }
                }
                break;
            case "NONE":
                this.setItemStatus(id, "NONE", -1);
                break;
        }
    }

    /**
     * Arms a one-time auto-open for the next completed download that the callback accepts;
     * handleItemAction disarms it when a download is refused because another is busy.
     */
    public void requestAutoOpen() {
        this.autoOpenPending = true;
    }

    /**
     * Asks the server to drop this course from the device, then cleans up locally. onPreExecute
     * shows a progress message. The background step posts device and user ids and, on 200, reads
     * downloadedCourses and deletes the course folder. onPostExecute always hides progress,
     * removes the course and resets the item, and stores the returned list only when the folder
     * was deleted and the list is non-empty.
     */
    private void removeCourseFromServer(final String item) {
        new AsyncTask<Void, Void, String>() {

            String downloadedCourses = "";

            @Override
            protected String doInBackground(Void... params) {
                // The response starts with AppUtils.DEFAULT_RESPONSE_CODE, which is the status the
                // check below sees when the post throws.
                HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                Map<String, String> data = new HashMap<>();
                data.put("deviceId", AppUtils.getDeviceId(context));
                data.put("studentUserId", app.getUserId());
                try {
                    response = HttpClient.post("/offline/courses/" + courseId + "/remove", data);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (response.getStatusCode() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getBody());
                        JSONArray array = jsonObject.getJSONArray(
                                "downloadedCourses");
                        downloadedCourses = array.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // "true" only when the course folder existed and was removed; a JSON failure
                    // leaves downloadedCourses empty, so nothing is stored in onPostExecute.
                    return deleteCourseFiles(courseId) ? "true" : "false";
                } else {
                    return "false";
                }
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                callback.hideProgress();
                if (result.equals("true") && !downloadedCourses.isEmpty()) {
                    db.setDownloadedCourses(downloadedCourses);
                }
                db.removeCourse(courseId);
                deleteItem(item);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                callback.showProgress(app.getLocalizedString(R.string.removing_item_please_wait, "removing_item_please_wait"));
            }
        }.execute(new Void[]{null, null, null});
    }

    /**
     * Returns true when <downloadDir>/<userId>/<courseId> existed and was removed, false when it
     * was missing or deleting the folder threw; for a plain file the result of delete is not
     * checked.
     */
    private boolean deleteLocalFile(String courseId) {
        String path = DownloadUtils.getDownloadDir(context) + "/" + ApplicationLevel.getInstance().getUserId() + "/" + courseId;
        final File courseDir = new File(path);
        if (courseDir.exists()) {
            if (courseDir.isDirectory()) {
                try {
                    FileUtils.deleteDirectory(courseDir);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    return false;
                }
            } else {
                courseDir.delete();
            }
            return true;
        }
        return false;
    }

    /**
     * Acts on the item's current status: NONE starts a download, any in-progress status offers to
     * cancel, DOWNLOADED offers to delete; other statuses do nothing.
     */
    public void handleItemAction(CourseTocItem item) {
        ConfirmDialog confirmDialog;
        switch (item.getDownloadStatus()) {
            case "NONE":
                // The checks run in order: download limit, another download busy, network, then
                // storage permission. The first one that fails stops the flow.
                if (!canDownloadMore(courseId)) {
                    showConfirmDialog();
                    return;
                }
                // Disarms a pending auto-open, so a later completed download does not open an item
                // the user did not just get.
                if (DownloadUtils.isBusy(db)) {
                    if (autoOpenPending) {
                        autoOpenPending = false;
                    }
                    Toast.makeText(context, app.getLocalizedString(R.string.download_in_progress_alert, "download_in_progress_alert"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (AppUtils.isNetworkAvailable(context)) {
                    String[] permissions = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    if (AppUtils.hasPermissions(context,permissions)) {
                        // PDFs are marked DOWNLOADING here before their task runs; for other
                        // types, VideoDownloadTask.onPreExecute marks the row.
                        if (item.getType().equalsIgnoreCase("pdf")) {
                            updateItemStatus(item.getId(), "DOWNLOADING", 0);
                            new PdfDownloadTask(item.getId(), item.getTitle()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            new VideoDownloadTask(item).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } else {
                        // Without the permission, the callback is asked to request it and no
                        // download starts in this call.
                        callback.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    }
                } else {
                    Toast.makeText(context, app.getLocalizedString(R.string.nointernet, "nointernet"), Toast.LENGTH_LONG).show();
                    return;
                }
                return;
            // Paused, downloading, queued and processing items get a cancel dialog; on cancel the
            // stored download id is looked up, and -1 means there is nothing to cancel.
            case "PAUSED":
            case "DOWNLOADING":
            case "QUEUED":
            case "PROCESSING":
                confirmDialog = new ConfirmDialog();
                confirmDialog.setup(false, false, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onCancelDownload() {
                        try {
                            DownloadManager2 dm = DownloadManager2.INSTANCE.get();
                            int id = DownloadUtils.getDownloadId(db, courseId, item.getId());
                            if (id != -1) {
                                dm.cancel(id);
                                // After cancelling, the item's stored record is removed and its
                                // row reset as if it had been deleted; any exception is only
                                // printed.
                                deleteItem(item.getId());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onDelete() {
                    }
                });
                confirmDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), confirmDialog.getTag());
                return;
            case "DOWNLOADED":
                // Deleting needs network because removing the last item also calls the server.
                if (AppUtils.isNetworkAvailable(context)) {
                    confirmDialog = new ConfirmDialog();
                    Boolean c = true;
                    confirmDialog.setup(c, false, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onCancelDownload() {
                        }

                        @Override
                        public void onDelete() {
                            DownloadUtils.deleteItemData(courseId, item.getId(), context);
                            // Item data is deleted first, so the folder check sees what is left.
                            // When no item subfolder remains, the whole course is removed from the
                            // server, and that task also resets the row; otherwise only the local
                            // record is removed.
                            if (isCourseFolderEmpty()) {
                                removeCourseFromServer(item.getId());
                            } else {
                                deleteItem(item.getId());
                            }
                        }
                    });
                    confirmDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), confirmDialog.getTag());
                } else {
                    Toast.makeText(context, app.getLocalizedString(R.string.delete_course_network_alert, "delete_course_network_alert"), Toast.LENGTH_LONG).show();
                }
                return;
        }
    }

    /**
     * Marks the row DOWNLOADING, builds the source URL when none is given, resets the stored
     * status, works out the target path, and hands it all to DownloadService.
     */
    public void startDownload(String itemId, String itemTitle, String itemType, String downloadUrl, String quality) {
        updateItemStatus(itemId, "DOWNLOADING", 0);
        String url;
        if (downloadUrl.isEmpty()) {
            StringBuilder urlBuilder = new StringBuilder();
            // Video and audio reset the stored item and use the "download/v1" endpoint, adding
            // quality only when one is given; other types use "download". Example: course c1,
            // video v9, quality 720 gives
            // <base>courses/c1/videos/v9/download/v1?deviceId=<id>&quality=720 followed by the
            // organisation, user, token and mobile parameters.
            if (itemType.equalsIgnoreCase("video") || itemType.equalsIgnoreCase("audio")) {
                db.resetItem(itemId);
                if (!quality.isEmpty()) {
                    urlBuilder.append(ApiUrlProvider.INSTANCE.getApiUrl(ApiEndpoint.BASE_URL.name()));
                    urlBuilder.append("courses");
                    urlBuilder.append(File.separator);
                    urlBuilder.append(courseId);
                    urlBuilder.append(File.separator);
                    urlBuilder.append(itemType);
                    urlBuilder.append("s");
                    urlBuilder.append(File.separator);
                    urlBuilder.append(itemId);
                    urlBuilder.append("/download/v1?");
                    urlBuilder.append("deviceId=");
                    urlBuilder.append(AppUtils.getDeviceId(context));
                    urlBuilder.append("&quality=");
                    urlBuilder.append(quality);
                } else {
                    urlBuilder.append(ApiUrlProvider.INSTANCE.getApiUrl(ApiEndpoint.BASE_URL.name()));
                    urlBuilder.append("courses");
                    urlBuilder.append(File.separator);
                    urlBuilder.append(courseId);
                    urlBuilder.append(File.separator);
                    urlBuilder.append(itemType);
                    urlBuilder.append("s");
                    urlBuilder.append(File.separator);
                    urlBuilder.append(itemId);
                    urlBuilder.append("/download/v1?");
                    urlBuilder.append("deviceId=");
                    urlBuilder.append(AppUtils.getDeviceId(context));
                }
            } else {
                urlBuilder.append(ApiUrlProvider.INSTANCE.getApiUrl(ApiEndpoint.BASE_URL.name()));
                urlBuilder.append("courses");
                urlBuilder.append(File.separator);
                urlBuilder.append(courseId);
                urlBuilder.append(File.separator);
                urlBuilder.append(itemType);
                urlBuilder.append("s");
                urlBuilder.append(File.separator);
                urlBuilder.append(itemId);
                urlBuilder.append("/download?");
                urlBuilder.append("deviceId=");
                urlBuilder.append(AppUtils.getDeviceId(context));
            }
            urlBuilder.append("&orgId=");
            urlBuilder.append(app.getOrganisationId());
            urlBuilder.append("&userId=");
            urlBuilder.append(app.getUserId());
            urlBuilder.append("&authToken=");
            urlBuilder.append(app.getSessionId());
            urlBuilder.append("&mobile=");
            // Appended after "&mobile=", this yields "&mobile=mobile&apiVersion=2" at the end of
            // the query.
            urlBuilder.append("mobile&apiVersion=2");
            url = urlBuilder.toString();
        } else {
            url = downloadUrl;
        }

        // The stored status is reset to NONE before the service starts.
        DownloadUtils.putDownloadStatus(db, courseId, itemId, "NONE", -1);
        StringBuilder pathBuilder = new StringBuilder();
        // With no given URL the target is <downloadDir>/<userId>/<courseId>/<itemId>.zip. With a
        // URL it is <downloadDir>/<userId>/<courseId>/<itemId>/<itemType>, where PdfDownloadTask
        // passes the file name "book.pdf" or "open_book.pdf" as itemType.
        if (downloadUrl.isEmpty()) {
            pathBuilder.append(DownloadUtils.getDownloadDir(context));
            pathBuilder.append("/");
            pathBuilder.append(app.getUserId());
            pathBuilder.append("/");
            pathBuilder.append(courseId);
            pathBuilder.append("/");
            pathBuilder.append(itemId);
            pathBuilder.append(".zip");
        } else {
            pathBuilder.append(DownloadUtils.getDownloadDir(context));
            pathBuilder.append("/");
            pathBuilder.append(app.getUserId());
            pathBuilder.append("/");
            pathBuilder.append(courseId);
            pathBuilder.append("/");
            pathBuilder.append(itemId);
            pathBuilder.append("/");
            pathBuilder.append(itemType);
        }
        String path = pathBuilder.toString();
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("COURSE_ID", courseId);
        intent.putExtra("ITEM_ID", itemId);
        intent.putExtra("COURSE_PATH", path);
        intent.putExtra("DOWNLOAD_URL", url);
        intent.putExtra("COURSE_TYPE", "normal");
        intent.putExtra("ITEM_TITLE", itemTitle);
        intent.putExtra("ITEM_TYPE", itemType);
        intent.putExtra("QUALITY", quality);
        intent.putExtra("ALLOW_DISCUSSION", callback.isDiscussionAllowed());
        // The service gets course, item, path, URL, title, type, quality and the discussion flag
        // as intent extras; this adapter only follows its progress through updateItemStatus.
        context.startService(intent);
    }

    /**
     * Implemented by the screen that hosts the list; openItem receives "first", "last" or "" as
     * chosen by the adapter.
     */
    public interface CourseTocCallback {
        boolean shouldAutoOpen(String itemId);

        void requestPermissions(String[] permissions);

        void hideProgress();

        void showProgress(String message);

        void openItem(CourseTocItem item, String position);

        boolean isDiscussionAllowed();

        void showQualityPicker(String itemId, String itemTitle, String itemType, String variantsJson);
    }

    /**
     * Fetches a media item's metadata before downloading. The result string picks the next step in
     * onPostExecute: the quality picker, a direct startDownload, or a reset with a toast.
     */
    private class VideoDownloadTask extends AsyncTask<String, Void, String> {

        CourseTocItem item;
        boolean hasMultipleVariants = false;
        String variantsJson;

        private VideoDownloadTask(CourseTocItem item) {
            this.item = item;
        }

        @Override
        protected String doInBackground(String... params) {
            if (AppUtils.isNetworkAvailable(context)) {
                HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                Map<String, String> data = new HashMap<>();
                try {
                    data.put("apiVersion", "2");
                    response = HttpClient.get("courses/" + courseId + "/videos/" + item.getId() + "/get", data, true);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                // This literal body is checked before the status code and cancels the flow with
                // the generic error.
                if (response.getBody().equals("Auth token do not match")) {
                    return "Auth token do not match";
                }
                if (response.getStatusCode() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(
                                response.getBody()).getJSONObject("galridex:resource");
                        // The resource JSON is saved as <itemId>.json in the course folder; a
                        // write failure is only printed and does not stop the download.
                        File sf = new File(DownloadUtils.getDownloadDir(context) + "/" + app.getUserId() + "/" + courseId, item.getId() + ".json");
                        try {
                            FileUtils.writeStringToFile(sf, jsonObject.toString());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Missing keys allow the download: underProcess defaults to false and
                        // completed defaults to true.
                        if (jsonObject.optBoolean("galridex:underProcess", false)) {
                            return "underProcess";
                        }
                        if (!jsonObject.optBoolean("galridex:completed", true)) {
                            return "not_completed";
                        }
                        // More than one variant means the user must pick a quality; zero or one
                        // variant downloads straight away with an empty quality.
                        if(jsonObject.has("galridex:downloadVariants")){
                            JSONObject variants = jsonObject.getJSONObject("galridex:downloadVariants");
                            if(variants.length() > 1){
                                hasMultipleVariants = true;
                                variantsJson = variants.toString();
                            }
                        }
                        return "true";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return "false";
                } else {
                    return "false";
                }
            }
            // Network is checked again here, because the device may have gone offline since
            // handleItemAction.
            return "no_internet";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            switch (result) {
                case "no_internet":
                    updateItemStatus(item.getId(), "NONE", 0);
                    Toast.makeText(context, app.getLocalizedString(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
                    break;
                case "true":
                    if(hasMultipleVariants){
                        callback.showQualityPicker(item.getId(), item.getTitle(), item.getType(), variantsJson);
                    } else {
                        // An IllegalStateException from startDownload is reported as a storage
                        // error toast.
                        try {
                            startDownload(item.getId(), item.getTitle(), item.getType(), "", "");
                        } catch (IllegalStateException e){
                            Toast.makeText(context, app.getLocalizedString(R.string.storage_error, "storage_error"), Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case "Auth token do not match":
                    // The task has already finished here, so this only marks it cancelled; the row
                    // is still reset below.
                    cancel(true);
                    updateItemStatus(item.getId(), "NONE", 0);
                    Toast.makeText(context, app.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    break;
                case "underProcess":
                    updateItemStatus(item.getId(), "NONE", 0);
                    Toast.makeText(context, app.getLocalizedString(R.string.video_in_process_error, "video_in_process_error"), Toast.LENGTH_LONG).show();
                    break;
                case "not_completed":
                    updateItemStatus(item.getId(), "NONE", 0);
                    Toast.makeText(context, app.getLocalizedString(R.string.video_processing_failed_error, "video_processing_failed_error"), Toast.LENGTH_LONG).show();
                    break;
                case "false":
                    updateItemStatus(item.getId(), "NONE", 0);
                    Toast.makeText(context, app.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Marks the row DOWNLOADING at once, so the progress ring shows while the metadata
            // request runs.
            updateItemStatus(item.getId(), "DOWNLOADING", 0);
        }
    }

    /**
     * Resolves the URL of a PDF for startDownload and returns null on any failure, which
     * onPostExecute turns into a reset row and an error toast.
     */
    private class PdfDownloadTask extends AsyncTask<Void, Void, String> {

        String itemId;
        String itemTitle;
        String fileName = "book.pdf";

        private PdfDownloadTask(String itemId, String itemTitle) {
            this.itemId = itemId;
            this.itemTitle = itemTitle;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Only the device id is URL-encoded with UTF-8; the other query values are
                // appended as they are.
                String url = ApiUrlProvider.INSTANCE.getApiUrl(ApiEndpoint.BASE_URL.name()) + "courses/" + courseId + "/pdfs/" + itemId + "/download/zip?"
                        + "deviceId=" + URLEncoder.encode(AppUtils.getDeviceId(context), "UTF-8") + "&orgId=" + app.getOrganisationId() + "&userId=" + app.getUserId() + "&authToken=" + app.getSessionId() + "&mobile=mobile";
                String path = DownloadUtils.getDownloadDir(context) + "/" + ApplicationLevel.getInstance().getUserId() + "/" + courseId + "/" + itemId + ".zip";
                // DownloadUtils.downloadCourse saves to <itemId>.zip in the course folder and
                // returns a JSON string, or null, which ends the task.
                String response = DownloadUtils.downloadCourse(context, url, path, courseId, itemId);
                if (response == null)
                    return null;
                JSONObject jsonObject = new JSONObject(response);
                boolean allowDownload = jsonObject.optBoolean("allowDownload", false);
                // When allowDownload is false the URL from the first response is used with the
                // file name "book.pdf". When it is true the name becomes "open_book.pdf" and a
                // second request supplies the URL. A missing "url" key throws JSONException, which
                // ends in null.
                if (allowDownload) {
                    fileName = "open_book.pdf";
                } else {
                    return jsonObject.getString("url");
                }
                HttpResponse apiResponse = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                Map<String, String> data = new HashMap<>();
                try {
                    apiResponse = HttpClient.get("courses/" + courseId + "/pdfs/" + itemId + "/download", data);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (apiResponse.getStatusCode() == 200) {
                    try {
                        JSONObject object = new JSONObject(apiResponse.getBody());
                        return object.getString("url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch(UnsupportedEncodingException e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                // The resolved URL and file name go to startDownload as downloadUrl and itemType,
                // so the file lands at <courseId>/<itemId>/<fileName>.
                startDownload(itemId, itemTitle, fileName, result, "");
            } else {
                updateItemStatus(itemId, "NONE", 0);
                showError("null");
            }
        }
    }
}
