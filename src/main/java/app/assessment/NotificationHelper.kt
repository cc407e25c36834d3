package app.assessment

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.core.app.NotificationCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.community.activities.MessageActivity
import com.google.firebase.messaging.RemoteMessage
import com.witbox.courses.R
import com.galridex.reader.activity.CommunityActivity
import com.galridex.reader.home.activities.HomeActivity
import notifications.NotificationFilter
import util.CommonUtils
import java.util.Locale
import java.util.Random

/**
 * Turns Firebase messages into system notifications on a single channel. Both show methods work
 * the same way: pick a random id, build a PendingIntent to the screen chosen by
 * buildNotificationIntent, create the channel, and take the title and body from the notification
 * payload or the data map. They then post the notification and, when the data has an "image" URL,
 * repost the same id with a big picture once Glide delivers the bitmap. Only showRichNotification
 * checks shouldSkipNotification and groups messages under a per-course summary. The builder,
 * manager and id live in object fields that each call overwrites.
 */
object NotificationHelper {

    /**
     * Holds the builder from the most recent show call.
     */
    var notificationBuilder: NotificationCompat.Builder? = null
        private set

    var notificationManager: NotificationManager? = null
        private set

    /**
     * Replaced by a random value in 0..59999 on each show call. It is also the PendingIntent
     * request code, so intents that differ only in extras do not resolve to the same
     * PendingIntent.
     */
    var notificationId = 1212
        private set

    /**
     * Kotlin's nullable hashCode gives 0 for null. All messages with the same course name map to
     * one summary id.
     */
    private fun toGroupUniqueId(courseName: String?): Int {
        Log.d("NotificationUtils", "getGroupUniqueID: ${courseName.hashCode()}")
        return courseName.hashCode()
    }

    /**
     * Returns the name unchanged; the only side effect is the log line.
     */
    private fun logGroupKey(courseName: String?): String? {
        Log.d("NotificationUtils", "getGroupUniqueID: ${courseName.hashCode()}")
        return courseName
    }

    /**
     * True when the input is non-null and non-empty; used to decide whether to group a message.
     */
    private fun isNullOrEmpty(input: String?): Boolean = !input.isNullOrEmpty()

    /**
     * Checks in order: a non-empty scenesKey org string opens HomeActivity on the community chat
     * tab; otherwise messaging opens MessageActivity; otherwise CommunityActivity. Every intent
     * carries IS_NOTIFICATION plus all message data.
     */
    fun buildNotificationIntent(context: Context, bundle: Bundle): Intent {
        val intent = when {
            !UserSession2.getInstance(context).getOrgString("scenesKey").isNullOrEmpty() ->
                Intent(context, HomeActivity::class.java)
                    .putExtra("GO_TO_TAB", "COMMUNITY_CHAT")
            UserSession2.getInstance(context).isMessagingEnabled() ->
                Intent(context, MessageActivity::class.java)
            else ->
                Intent(context, CommunityActivity::class.java)
        }
        intent.putExtra("IS_NOTIFICATION", true).putExtras(bundle)
        return intent
    }

    fun showRichNotification(context: Context, remoteMessage: RemoteMessage) {
        // Muted messages return before any field is touched or anything is posted.
        if (shouldSkipNotification(CommonUtils.toBundle(remoteMessage.data))) return

        val dataMap = remoteMessage.data
        val notification = remoteMessage.notification

        notificationId = Random().nextInt(60000)
        val bundle = CommonUtils.toBundle(remoteMessage.data)
        val pcontext = PendingIntent.getActivity(
            context, notificationId,
            buildNotificationIntent(context, bundle),
            PendingIntent.FLAG_IMMUTABLE
        )
        // The channel is created on every message. For an existing channel, the system keeps its
        // current sound and vibration settings, so only a first call sets them.
        notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        createNotificationChannel(notificationManager!!, "NimbusID", defaultSoundUri)
        var title = ""
        var message: CharSequence = ""

        // If reading the payload throws, title and message keep their empty defaults.
        try {
            if (notification != null) {
                title = notification.title.toString()
                message = notification.body.toString()
            } else {
                title = dataMap.get("title").toString()
                message = dataMap.get("body").toString()
            }
        } catch (e: Exception) {
            // intentionally empty
        }

        val click_action = dataMap.get("click_action")
        val courseName = dataMap.get("course_name")
        // Grouping applies only when the data carries a course_name.
        val groupMessages = isNullOrEmpty(courseName)

        notificationBuilder = NotificationCompat.Builder(context, "NimbusID")
            .setSmallIcon(R.drawable.app_logo).setContentTitle(title)
            .setSubText(context.getString(R.string.app_name)).setAutoCancel(true).setSound(defaultSoundUri)
            .setVibrate(longArrayOf(0, 200, 60, 200)).setContentIntent(pcontext)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))

        if (message.isNotEmpty())
            notificationBuilder!!.setContentText(message)

        if (!Build.MANUFACTURER.lowercase(Locale.getDefault()).contains(("huawei")))
            notificationBuilder?.setStyle(NotificationCompat.BigTextStyle().bigText(message))

        // The summary is posted under the course-name hash, so each new message for the same
        // course replaces one shared summary. Its summary text is the course name.
        if (groupMessages) {
            notificationBuilder!!.setGroup(logGroupKey(courseName))
            val notification = NotificationCompat.Builder(context, "NimbusID")
                .setSmallIcon(R.drawable.app_logo)
                .setStyle(NotificationCompat.InboxStyle().setSummaryText(logGroupKey(courseName)))
                .setGroup(logGroupKey(courseName))
                .setGroupSummary(true)
                .build()
            notificationManager!!.notify(toGroupUniqueId(courseName), notification)
        }
        // Posted before the image loads so the text notification shows immediately. The image
        // callback reposts under the same id, which replaces it.
        notificationManager!!.notify(notificationId, notificationBuilder?.build())
        // Locals captured so the image callback updates this notification even if a later message
        // overwrites the object fields.
        val builder = notificationBuilder!!
        val manager = notificationManager!!
        val id = notificationId

        if (!dataMap.get("image").isNullOrEmpty())
            Glide.with(context)
                .asBitmap()
                .load(dataMap.get("image"))
                .into(object : CustomTarget<Bitmap?>() {
                    // Uses the builder, manager and id captured when the load started.
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                        builder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(resource))
                        manager.notify(id, builder.build())
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                        // intentionally empty
                    }

                    // On failure the text-only notification stays as posted.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                    }
                })
    }

    /**
     * Same flow as showRichNotification, without the mute check or course grouping.
     */
    fun showNotification(context: Context, remoteMessage: RemoteMessage) {
        val dataMap = remoteMessage.data
        val notification = remoteMessage.notification

        notificationId = Random().nextInt(60000)
        val bundle = CommonUtils.toBundle(remoteMessage.data)
        val pending = PendingIntent.getActivity(
            context, notificationId,
            buildNotificationIntent(context, bundle),
            PendingIntent.FLAG_IMMUTABLE
        )

        notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        createNotificationChannel(notificationManager!!, "NimbusID", defaultSoundUri)
        var title = ""
        var message: CharSequence = ""

        try {
            if (notification != null) {
                title = notification.title.toString()
                message = notification.body.toString()
            } else {
                title = dataMap.get("title").toString()
                message = dataMap.get("body").toString()
            }
        } catch (e: Exception) {
            // intentionally empty
        }

        notificationBuilder = NotificationCompat.Builder(context, "NimbusID")
            .setSmallIcon(R.drawable.app_logo).setContentTitle(title)
            .setSubText(context.getString(R.string.app_name)).setAutoCancel(true).setSound(defaultSoundUri)
            .setVibrate(longArrayOf(0, 200, 60, 200)).setContentIntent(pending)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))

        if (message.isNotEmpty())
            notificationBuilder!!.setContentText(message)

        if (!Build.MANUFACTURER.lowercase(Locale.getDefault()).contains(("huawei")))
            notificationBuilder?.setStyle(NotificationCompat.BigTextStyle().bigText(message))

        notificationManager!!.notify(notificationId, notificationBuilder?.build())

        if (!dataMap.get("image").isNullOrEmpty())
            Glide.with(context)
            .asBitmap()
            .load(dataMap.get("image"))
            .into(object : CustomTarget<Bitmap?>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                    // Reads the object fields when the bitmap arrives, so it uses whatever builder
                    // and id the latest call stored.
                    notificationBuilder!!.setStyle(NotificationCompat.BigPictureStyle().bigPicture(resource))
                    notificationManager!!.notify(notificationId, notificationBuilder?.build())
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                    // intentionally empty
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                }
            })
    }
    fun createNotificationChannel(notificationManager: NotificationManager, channelId: String, defaultSoundUri: Uri) {
        // The vibration pattern alternates off and on durations: no delay, then 200 ms on, 60 ms
        // off, 200 ms on.
        val channel = NotificationChannel(channelId, "Nimbus", NotificationManager.IMPORTANCE_DEFAULT).apply {
            description = ""
            enableLights(true)
            enableVibration(true)
            vibrationPattern = longArrayOf(0, 200, 60, 200)
        }
        channel.enableVibration(true)
        val audioAttributes = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .build()

        // The notification usage attributes make the sound play on the notification audio stream.
        channel.setSound(defaultSoundUri, audioAttributes)
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * Skips everything when NotificationFilter reports muted. When only mentions are muted, it
     * skips just messages whose category is "channelMention"; a missing category compares as not
     * equal and is shown.
     */
    fun shouldSkipNotification(notificationData: Bundle): Boolean {
        return (NotificationFilter.isMuted() || (CommonUtils.isMentionMuted() && notificationData.getString(
            "category").equals("channelMention")))
    }
}
