/*
 * Resolves the path of the app's private files directory and the display name of a content URI.
 */
package app.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns

/**
 * JvmName prevents a JVM clash, because this extension and the function below both compile to
 * static methods taking one Context.
 */
@JvmName("filesDirPathOf") fun Context.getFilesDirPath(): String = getFilesDirPath(this)

fun getFilesDirPath(context: Context): String {
    return context.filesDir.absolutePath
}

fun getDisplayName(contentResolver: ContentResolver, uri: Uri): String? {
    val projection = arrayOf(OpenableColumns.DISPLAY_NAME)
    val cursor = contentResolver.query(uri, projection, null, null, null)

    // A null cursor or an empty result gives null, and use closes the cursor even on the early
    // return.
    cursor?.use {
        if (it.moveToFirst()) {
            return it.getString(0)
        }
    }

    return null
}
