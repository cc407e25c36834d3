/*
 * Shows and updates download status notifications through one shared instance returned by
 * getInstance. Each download id gets one builder and one low-importance channel, both made on
 * first use and cached in builders. Every show method rebuilds the custom title/text view, sets
 * the icon, progress and ongoing flags, and posts under that id, so a later call for the same id
 * replaces the earlier notification in place. A cached builder keeps whatever an earlier call set
 * on it that the current call leaves alone, such as a content intent or category. reset discards
 * the instance so the next getInstance starts with an empty cache.
 */
package app.assessment;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.galridex.applicationlevel.ApplicationLevel;
import com.witbox.courses.R;

import java.util.HashMap;

public class DownloadNotifier {
    /**
     * The single shared notifier: set by the first getInstance call and cleared by reset.
     */
    private static DownloadNotifier instance;
    /**
     * Keyed by the download id as a decimal string, e.g. id 7 is stored under "7"; a builder lives
     * here until reset.
     */
    private HashMap<String, NotificationCompat.Builder> builders = new HashMap();
    /**
     * Comes from the first getInstance call only; contexts passed to later calls are ignored while
     * the instance exists.
     */
    private Context context;
    private ApplicationLevel applicationLevel;
    private NotificationManagerCompat notificationManager;

    /**
     * Private, so getInstance is the only way to create a notifier.
     */
    private DownloadNotifier(Context context) {
        this.context = context;
        this.applicationLevel = ApplicationLevel.getInstance();
        notificationManager = NotificationManagerCompat.from(context);
    }

    /**
     * Each notification id gets its own low-importance channel, e.g. id 7 gives channel
     * "galridex_notification7".
     */
    private String createChannel(int notficationId) {
        final String NOTIFICATION_CHANNEL_ID = "galridex_notification" + notficationId;
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Foreground Service Channel",
                NotificationManager.IMPORTANCE_LOW);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Creating a channel whose id already exists adds no second channel, so a new instance
        // after reset can call this again for the same id.
        manager.createNotificationChannel(channel);
        return NOTIFICATION_CHANNEL_ID;
    }

    /**
     * Lazily creates the instance without synchronisation; the context argument matters only when
     * no instance exists yet.
     */
    public static DownloadNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadNotifier(context);
        }
        return instance;
    }


    /**
     * Returns the cached builder for the id, or on the first request makes its channel and builder
     * and caches them, so later calls reuse both.
     */
    private NotificationCompat.Builder getBuilder(int downloadId) {
        String id = String.valueOf(downloadId);
        if (builders.containsKey(id)) {
            return builders.get(id);
        }
        String channelId = createChannel(downloadId);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builders.put(id, builder);
        return builder;
    }

    /**
     * Indeterminate, ongoing notification (the user cannot swipe it away) showing courseName and
     * message; tapping it starts the given intent as a fresh task.
     */
    public void showDownloadProgress(Intent intent, String message, String courseName, int downloadId) {
        NotificationCompat.Builder builder = getBuilder(downloadId);
        if (builder != null) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.custom_notification_view);
            remoteViews.setTextViewText(R.id.title, courseName);
            remoteViews.setTextViewText(R.id.text, message);
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setCustomContentView(remoteViews);
            builder.setSmallIcon(android.R.drawable.stat_sys_download)
                    .setCategory("progress")
                    .setAutoCancel(false)
                    .setProgress(0, 0, true)
                    .setOngoing(true);

            // NEW_TASK is required to start an activity from a non-activity context, and
            // CLEAR_TASK clears any existing task first, so the tap opens the target on its own.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            int intentFlag = 0;
            // From Android 12 (S) a PendingIntent must declare its mutability, so FLAG_IMMUTABLE
            // is required there. Below S, FLAG_CANCEL_CURRENT replaces any earlier PendingIntent
            // of the same download, whose id is the request code.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S)
                intentFlag = PendingIntent.FLAG_IMMUTABLE;
            else
                intentFlag = PendingIntent.FLAG_CANCEL_CURRENT;
            PendingIntent pendingIntent = PendingIntent.getActivity(context, downloadId, intent, intentFlag);
            builder.setContentIntent(pendingIntent);
            // Posting under downloadId replaces any notification already shown for this download.
            notificationManager.notify(downloadId, builder.build());
        }
    }

    /**
     * Removes every notification of the app, not only those posted here; after reset the manager
     * is null and this does nothing.
     */
    public void cancelAll() {
        if (notificationManager != null)
            notificationManager.cancelAll();
    }

    /**
     * Goes through getBuilder, so an id never seen before still gets a channel and builder made
     * and cached before the cancel.
     */
    public void cancelNotification(int notificationId) {
        NotificationCompat.Builder builder = getBuilder(notificationId);
        if (builder != null)
            notificationManager.cancel(notificationId);
    }

    /**
     * Drops the shared instance and this object's cache; the old reference must not be used after
     * this, because getBuilder would find builders null.
     */
    public void reset() {
        instance = null;
        notificationManager = null;
        if (builders != null) {
            builders.clear();
            builders = null;
        }
    }

    /**
     * Error state: static error icon, no progress bar, auto-cancel on tap and dismissible. Any
     * content intent set earlier on this id's builder stays attached.
     */
    public void showFailedNotification(String courseName, int notificationId) {
        NotificationCompat.Builder builder = getBuilder(notificationId);
        if (builder != null) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.custom_notification_view);
            remoteViews.setTextViewText(R.id.title, courseName);
            remoteViews.setTextViewText(R.id.text, applicationLevel.getLocalizedString(R.string.download_failed, "download_failed"));
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setCustomContentView(remoteViews);
            builder.setSmallIcon(android.R.drawable.stat_notify_error)
                    .setCategory("err")
                    .setAutoCancel(true)
                    .setProgress(0, 0, false)
                    .setOngoing(false);
            notificationManager.notify(notificationId, builder.build());
        }
    }
    /**
     * Unlike the other show methods it sets no title, so the fresh view keeps the layout's own
     * title text.
     */
    public void showPausedNotification(int notificationId) {
        NotificationCompat.Builder builder = getBuilder(notificationId);
        if (builder != null) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.custom_notification_view);
            remoteViews.setTextViewText(R.id.text, applicationLevel.getLocalizedString(R.string.download_paused, "download_paused"));
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setCustomContentView(remoteViews);
            builder.setSmallIcon(2131232686)
                    .setCategory("err")
                    .setAutoCancel(true)
                    .setProgress(0, 0, false)
                    .setOngoing(false);
            notificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * Same indeterminate, ongoing look as showDownloadProgress but with fixed localized text and
     * no new content intent.
     */
    public void showProcessingNotification(String courseName, int notificationId) {
        NotificationCompat.Builder builder = getBuilder(notificationId);
        if (builder != null) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.custom_notification_view);
            remoteViews.setTextViewText(R.id.title, courseName);
            remoteViews.setTextViewText(R.id.text, applicationLevel.getLocalizedString(R.string.processing_download, "processing_download"));
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setCustomContentView(remoteViews);
            builder.setSmallIcon(android.R.drawable.stat_sys_download)
                    .setCategory("progress")
                    .setAutoCancel(false)
                    .setProgress(0, 0, true)
                    .setOngoing(true);
            notificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * Finished state without a tap action of its own; setCategory is not called, so a category set
     * earlier on this builder (e.g. "progress") stays.
     */
    public void showCompleteNotification(String courseName, int notificationId) {
        NotificationCompat.Builder builder = getBuilder(notificationId);
        if (builder != null) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.custom_notification_view);
            remoteViews.setTextViewText(R.id.title, courseName);
            remoteViews.setTextViewText(R.id.text, applicationLevel.getLocalizedString(R.string.download_complete, "download_complete"));
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setCustomContentView(remoteViews);
            builder.setSmallIcon(2131232350).setAutoCancel(true).setProgress(0, 0, false).setOngoing(false);
            notificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * Same as showCompleteNotification, but tapping starts the given intent, built with the same
     * flags as in showDownloadProgress.
     */
    public void showCompleteWithIntent(String courseName, int notificationId, Intent intent) {
        NotificationCompat.Builder builder = getBuilder(notificationId);
        if (builder != null) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.custom_notification_view);
            remoteViews.setTextViewText(R.id.title, courseName);
            remoteViews.setTextViewText(R.id.text, applicationLevel.getLocalizedString(R.string.download_complete, "download_complete"));
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setCustomContentView(remoteViews);
            builder.setSmallIcon(2131232350).setAutoCancel(true).setProgress(0, 0, false).setOngoing(false);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            int intentFlag = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                intentFlag = PendingIntent.FLAG_IMMUTABLE;
            else
                intentFlag = PendingIntent.FLAG_CANCEL_CURRENT;
            // The request code is the notification id, so each download keeps its own
            // PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, intentFlag);
            builder.setContentIntent(pendingIntent);
            notificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * Determinate bar: progress 30 of totalProgress 120 shows a quarter filled. Unlike the other
     * progress states it is not ongoing, so the user can swipe it away.
     */
    public void updateProgress(String courseName, String message, int progress, int totalProgress, int notificationId) {
        if (context == null)
            return;
        NotificationCompat.Builder builder = getBuilder(notificationId);
        if (builder != null) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.custom_notification_view);
            remoteViews.setTextViewText(R.id.title, courseName);
            remoteViews.setTextViewText(R.id.text, message);
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setCustomContentView(remoteViews);
            builder.setSmallIcon(android.R.drawable.stat_sys_download);
            builder.setCategory("progress");
            builder.setAutoCancel(false);
            builder.setProgress(progress, totalProgress, false);
            builder.setOngoing(false);
            notificationManager.notify(notificationId, builder.build());
        }
    }
}
