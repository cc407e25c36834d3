/*
 * Renders community feed posts with their comments and routes moderation actions. onBindViewHolder
 * fills each row, turns #words into links through withHashtagLinks and inflates one view per
 * comment. The overflow button opens showPostMenu and a comment tap opens showCommentMenu; both
 * use the DialogReportBlockBinding layout. Reports go to ReportBlockActivity, with extras naming
 * what is reported. Blocking runs UserBlockTask, and when the task answers "true", every post by
 * that member is removed from the shared list. Inside TrendingFeedsActivity, binding the last row
 * can start the activity's next page load.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.ReportBlockActivity;
import com.galridex.reader.activity.TrendingFeedsActivity;
import com.galridex.reader.entities.DiscussionEntity;
import com.witbox.courses.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.assessment.UserBlockTask;
import app.databinding.DialogReportBlockBinding;
import app.assessment.UserSession2;

/**
 * The posts of a community feed: author, text (each #hashtag opens its feed) and comments. Another
 * member's post offers reporting it, reporting or blocking its author; a comment offers reporting it.
 */
public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.FeedViewHolder> {

    /**
     * \w+ stops at the first non-word character, so "#java-ee" links only "#java"; group 1 is the
     * tag without the hash.
     */
    private static final Pattern HASHTAG = Pattern.compile("#(\\w+)");

    private final Context context;
    /**
     * Held by reference, not copied: updateData swaps the list, and blockUser edits it in place,
     * which also changes the caller's list.
     */
    private ArrayList<DiscussionEntity> feeds;

    public FeedAdapter(Context context, ArrayList<DiscussionEntity> feeds) {
        this.context = context;
        this.feeds = feeds;
    }

    public void updateData(ArrayList<DiscussionEntity> feeds) {
        this.feeds = feeds;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FeedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_feed_post, parent, false);
        return new FeedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FeedViewHolder holder, int position) {
        DiscussionEntity feed = feeds.get(position);
        holder.author.setText(feed.getUserName());
        holder.text.setText(withHashtagLinks(feed.getText()));
        // Without a LinkMovementMethod, the ClickableSpans are drawn but ignore taps.
        holder.text.setMovementMethod(LinkMovementMethod.getInstance());

        // Compares the author's id with the session user's id, so the overflow menu is hidden on
        // one's own posts.
        boolean isOwnPost = feed.getUserId().equals(UserSession2.get(context).getUserId());
        holder.more.setVisibility(isOwnPost ? View.GONE : View.VISIBLE);
        holder.more.setOnClickListener(v -> showPostMenu(feed));

        // Comment views are rebuilt from scratch because a recycled holder may still hold another
        // post's comments.
        holder.comments.removeAllViews();
        for (DiscussionEntity.Comment comment : feed.getComments()) {
            TextView commentView = (TextView) LayoutInflater.from(context)
                    .inflate(R.layout.item_feed_comment, holder.comments, false);
            commentView.setText(comment.getUserName() + ": " + comment.getText());
            commentView.setOnClickListener(v -> showCommentMenu(feed, comment));
            holder.comments.addView(commentView);
        }

        // The hashtag feed comes in pages of 12: reaching the end of a full page asks for the next.
        if (context instanceof TrendingFeedsActivity && position == feeds.size() - 1) {
            TrendingFeedsActivity activity = (TrendingFeedsActivity) context;
            boolean loading = activity.loadTask != null && activity.loadTask.getStatus() != AsyncTask.Status.FINISHED;
            // For example, with skip 24 and 36 posts a full page has arrived, so the next page is
            // requested; with 30 posts the last page was short, and nothing more is asked. The
            // status check stops a second request while one is running.
            if (!loading && feeds.size() >= activity.getSkip() + 12) {
                activity.loadFeed("");
            }
        }
    }

    @Override
    public int getItemCount() {
        return feeds.size();
    }

    private CharSequence withHashtagLinks(String text) {
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = HASHTAG.matcher(text);
        while (matcher.find()) {
            // Each match captures its own tag, so every link opens the feed for its own hashtag.
            String tag = matcher.group(1);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // The tag, without the hash, goes to a new TrendingFeedsActivity in the
                    // FEED_ID extra.
                    context.startActivity(new Intent(context, TrendingFeedsActivity.class).putExtra("FEED_ID", tag));
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    private void showPostMenu(DiscussionEntity feed) {
        ApplicationLevel app = ApplicationLevel.getInstance();
        DialogReportBlockBinding binding = DialogReportBlockBinding.inflate(LayoutInflater.from(context));
        // The dialog is created before the handlers are set so that each lambda can dismiss it.
        AlertDialog dialog = new AlertDialog.Builder(context).setView(binding.getRoot()).create();
        binding.txtReport.setText(app.getLocalizedString(R.string.report_post, "report_post"));
        binding.txtReport.setOnClickListener(v -> {
            dialog.dismiss();
            context.startActivity(new Intent(context, ReportBlockActivity.class)
                    .putExtra("IS_REPORT_POST", true)
                    .putExtra("FEED_ID", feed.getId())
                    .putExtra("COURSE_ID", feed.getCourseId()));
        });
        binding.txtReportMember.setText(app.getLocalizedString(R.string.report_member, "report_member"));
        binding.txtReportMember.setOnClickListener(v -> {
            dialog.dismiss();
            context.startActivity(new Intent(context, ReportBlockActivity.class)
                    .putExtra("IS_REPORT_USER", true)
                    .putExtra("userID", feed.getUserId())
                    .putExtra("COURSE_ID", feed.getCourseId()));
        });
        binding.txtBlockMember.setText(app.getLocalizedString(R.string.block_member, "block_member"));
        binding.txtBlockMember.setOnClickListener(v -> {
            dialog.dismiss();
            blockUser(feed.getUserId());
        });
        dialog.show();
    }

    private void showCommentMenu(DiscussionEntity feed, DiscussionEntity.Comment comment) {
        DialogReportBlockBinding binding = DialogReportBlockBinding.inflate(LayoutInflater.from(context));
        // Uses the same layout as the post menu but hides the member rows, so only reporting the
        // comment remains.
        AlertDialog dialog = new AlertDialog.Builder(context).setView(binding.getRoot()).create();
        binding.txtReport.setText(ApplicationLevel.getInstance().getLocalizedString(R.string.report_comment, "report_comment"));
        binding.txtReport.setOnClickListener(v -> {
            dialog.dismiss();
            context.startActivity(new Intent(context, ReportBlockActivity.class)
                    .putExtra("IS_REPORT_COMMENT", true)
                    .putExtra("COMMENT_ID", comment.getId())
                    .putExtra("FEED_ID", feed.getId()));
        });
        binding.txtReportMember.setVisibility(View.GONE);
        binding.txtBlockMember.setVisibility(View.GONE);
        dialog.show();
    }

    /** Blocks the member; once the backend has it, the member's posts leave this list. */
    private void blockUser(String userId) {
        new UserBlockTask(context) {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Only an exact "true" result removes posts; any other answer leaves the list
                // unchanged and shows no toast.
                if (result.equals("true")) {
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // deleting inside the loop.
                    Iterator<DiscussionEntity> iterator = feeds.iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().getUserId().equals(userId)) {
                            iterator.remove();
                        }
                    }
                    notifyDataSetChanged();
                    Toast.makeText(context, ApplicationLevel.getInstance().getLocalizedString(R.string.member_blocked, "member_blocked"), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute(userId, "block");
    }

    static class FeedViewHolder extends RecyclerView.ViewHolder {

        final TextView author;
        final TextView text;
        final ImageButton more;
        final LinearLayout comments;

        FeedViewHolder(View itemView) {
            super(itemView);
            author = itemView.findViewById(R.id.txt_author);
            text = itemView.findViewById(R.id.txt_post);
            more = itemView.findViewById(R.id.ib_more);
            comments = itemView.findViewById(R.id.ll_comments);
        }
    }
}
