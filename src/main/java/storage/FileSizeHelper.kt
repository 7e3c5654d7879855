package storage

import android.content.Context

/**
 * Size of the app's own files, which the settings post reports.
 */
object FileSizeHelper {

    /** Bytes of every file under the app's files directory. */
    fun getAppFileSize(context: Context): Long =
        context.filesDir.walkTopDown().filter { it.isFile }.sumOf { it.length() }
}
