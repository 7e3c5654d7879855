package app.util

import android.os.Environment
import android.os.StatFs

/**
 * Free space of the storage that holds the app's files (recordings and their masters).
 */
object StorageInfo {

    fun availableBytes(): Long = StatFs(Environment.getDataDirectory().path).availableBytes
}
