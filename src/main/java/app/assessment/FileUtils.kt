/*
 * Resolves a picked URI to a filesystem path string: file: URIs directly, content: URIs by
 * querying the media store's data column, and any other scheme to null.
 */
package app.assessment

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object FileUtils {

    /**
     * The file behind a picked URI: the path of a file: URI, or the media store's data column of a
     * content: URI. Null when the URI names no file.
     */
    fun getPath(context: Context, uri: Uri): String? {
        if ("file".equals(uri.scheme, ignoreCase = true)) {
            return uri.path
        }
        if ("content".equals(uri.scheme, ignoreCase = true)) {
            // use closes the cursor even on the early return; a null cursor, a missing column or
            // an empty result falls through to null.
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
                val column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                if (column >= 0 && cursor.moveToFirst()) {
                    return cursor.getString(column)
                }
            }
        }
        return null
    }
}
