/*
 * Builds course media and cover URLs and loads images into views with Glide. It also drives the
 * camera and gallery pick flow. handlePermissionResult is the entry point: it resets
 * cameraOutputUri, asks for the permission that matches the request code, and on grant calls
 * launchCamera or launchGallery. Those start an activity for result with the same request code, so
 * the calling activity can tell the results apart. cameraOutputUri is shared state:
 * handlePermissionResult sets it to a cache-file URI, and launchCamera replaces it with the URI
 * the camera writes to.
 */
package app.assessment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.galridex.applicationlevel.ApplicationLevel
import com.github.florent37.runtimepermission.PermissionResult
import com.github.florent37.runtimepermission.kotlin.askPermission
import com.witbox.courses.R
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Random

object CourseImageHelper {

    /**
     * Caches both the source and the transformed images on disk. Shared by every loadCourseCover
     * call.
     */
    private val requestOptions = RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.ALL)

    /**
     * Read by the caller once the camera result arrives. It is null when the external cache
     * directory is unavailable and the camera was never launched.
     */
    var cameraOutputUri: Uri? = null
        private set

    /**
     * Used both as the permission branch selector and as the startActivityForResult code for
     * capture.
     */
    val cameraRequestCode = 101

    /**
     * The gallery launch reuses this code, so the storage permission branch and the pick result
     * share one value.
     */
    val storageRequestCode = 102

    /**
     * The current milliseconds prefix gives each call its own file name. Returns null when no
     * external cache directory is available.
     */
    fun createPickResultUri(): Uri? {
        val cacheDir = ApplicationLevel.getInstance().externalCacheDir
        return if (cacheDir != null) {
            Uri.fromFile(File(cacheDir.path, "${System.currentTimeMillis()}pickImageResult.jpeg"))
        } else null
    }

    fun resolveImagePath(context: Context, originalImageUri: Uri): String? {
        return FileUtils.getPath(context, originalImageUri)
    }

    /**
     * When the content base from ApplicationLevel is set, it takes priority over the BASE_URL
     * address. mediaPath is appended with no separator added.
     */
    fun buildMediaUrl(mediaPath: String?): String {
        val contentUrl = ApplicationLevel.getInstance().cloudfrontBase
        return if (contentUrl.isNullOrEmpty()) {
            ApiUrlProvider.getApiUrl("BASE_URL") + mediaPath
        } else {
            contentUrl + mediaPath
        }
    }

    /**
     * Without a content base, the URL points at the API cover endpoint: courseId 42 and version 3
     * give <base>courses/42/cover?v=3. With a content base, it points at
     * courses/42/42_scaled_cover.jpg?v=3. The v query changes with each version, so caches see a
     * new URL.
     */
    fun buildCoverUrl(courseId: String?, version: Int?, coverPath: String?): String {
        val contentUrl = ApplicationLevel.getInstance().cloudfrontBase
        val baseApiUrl = ApiUrlProvider.getApiUrl("BASE_URL")
        return if (contentUrl.isNullOrEmpty()) {
            "${baseApiUrl}courses/$courseId/cover?v=$version"
        } else {
            "${contentUrl}courses/$courseId/${courseId}_scaled_cover.jpg?v=$version"
        }
    }

    /**
     * Any exception from starting the load is printed and swallowed, leaving the view unchanged.
     * Glide throws one, for example, when the view's activity is already destroyed.
     */
    fun loadImage(imageView: ImageView, imageUrl: String?, placeholderResId: Int) {
        try {
            Glide.with(imageView.context)
                .load(imageUrl)
                .placeholder(placeholderResId)
                .apply(RequestOptions.circleCropTransform()
                    .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(imageView)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Loads through the application context, so the request is tied to the application lifecycle
     * rather than the view's screen.
     */
    fun loadCourseCover(
        imageView: AppCompatImageView?,
        imageUrl: String?,
        placeholderResId: Int = 0,
        useTwoCoverColors: Boolean = false,
    ) {
        // nextInt(maxItems) + 1 gives 1..3 when useTwoCoverColors is set, otherwise 1..6. For
        // example, a roll of 4 gives placeholder 5, and 6 falls to the else branch.
        val maxItems = if (useTwoCoverColors) 3 else 6
        // Without a given placeholder, one of the course placeholders is picked at random
        val placeholderRes = if (placeholderResId != 0) placeholderResId else when (Random().nextInt(maxItems) + 1) {
            1 -> R.drawable.ic_placeholder_courses_1
            2 -> R.drawable.ic_placeholder_courses_2
            3 -> R.drawable.ic_placeholder_courses_3
            4 -> R.drawable.ic_placeholder_courses_4
            5 -> R.drawable.ic_placeholder_courses_5
            else -> R.drawable.ic_placeholder_courses_6
        }

        // The placeholder is chosen first, but nothing is loaded without a view.
        if (imageView == null) return
        try {
            Glide.with(ApplicationLevel.getInstance())
                .load(imageUrl)
                .placeholder(placeholderRes)
                .apply(requestOptions)
                .into(imageView)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun handlePermissionResult(activity: AppCompatActivity, requestCode: Int) {
        // Reset before the request code is checked, so even an unknown code overwrites the
        // previous URI.
        cameraOutputUri = createPickResultUri()
        val deniedAction: (PermissionResult) -> Unit

        val grantedAction: () -> Unit
        val permission: Array<String>

        when (requestCode) {
            cameraRequestCode -> {
                grantedAction = { launchCamera(activity) }
                // The toast and the settings screen appear only when the denied list is non-empty;
                // otherwise declining does nothing.
                deniedAction = { deniedPermissions ->
                    val deniedList = deniedPermissions.denied
                    if (!deniedList.isNullOrEmpty()) {
                        AppUtils.showToast(
                            ApplicationLevel.getInstance().getLocalizedString(
                                R.string.provide_camera_permission,
                                "provide_camera_permission"
                            )
                        )
                        AppUtils.openAppSettings(activity)
                    }
                }
                permission = arrayOf(Manifest.permission.CAMERA)
            }
            storageRequestCode -> {
                grantedAction = {
                    launchGallery(activity)
                }
                // From API 33 the gallery opens with no permission request. This returns before
                // deniedAction and permission are assigned, which Kotlin accepts because neither
                // is read on this path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    grantedAction()
                    return
                }
                deniedAction = { deniedPermissions ->
                    val deniedList = deniedPermissions.denied
                    if (!deniedList.isNullOrEmpty()) {
                        AppUtils.showToast(
                            ApplicationLevel.getInstance().getLocalizedString(
                                R.string.provide_storage_permission,
                                "provide_storage_permission"
                            )
                        )
                        AppUtils.openAppSettings(activity)
                    }
                }
                permission = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            else -> return
        }

        // The array is spread into the vararg. grantedAction runs only after every listed
        // permission is accepted.
        activity.askPermission(*permission) { grantedAction() }.onDeclined(deniedAction)
    }

    /**
     * Starting the intent can throw when no app handles it; the exception is printed and the call
     * simply does nothing.
     */
    fun launchGallery(activity: Activity) {
        try {
            activity.startActivityForResult(createGalleryIntent(), storageRequestCode)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * If file creation throws IOException, no camera is started and cameraOutputUri keeps the
     * cache URI from handlePermissionResult.
     */
    private fun launchCamera(activity: AppCompatActivity) {
        val cameraImageIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val photoFile: File? = try {
            createImageFile()
        } catch (ex: IOException) {
            ex.printStackTrace()
            null
        }
        if (photoFile != null) {
            // The authority must match a FileProvider declared in the manifest, or getUriForFile
            // throws.
            val photoURI = FileProvider.getUriForFile(
                ApplicationLevel.getInstance(),
                "com.acmelearn.courses.provider",
                photoFile
            )
            cameraOutputUri = photoURI
            cameraImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            activity.startActivityForResult(cameraImageIntent, cameraRequestCode)
        }
    }

    /**
     * createTempFile appends random digits after the prefix, so two calls in the same second still
     * get different files. A null storage directory makes it fall back to the system temp
     * directory.
     */
    private fun createImageFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_${timeStamp}_"
        val storageDir = ApplicationLevel.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(imageFileName, ".jpg", storageDir)
    }

    private fun createGalleryIntent(): Intent {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"
        return intent
    }
}
