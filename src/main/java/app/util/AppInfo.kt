/*
 * Reads the installed app's version name from the package manager and checks whether the device
 * runs Android 11 (API level R) or later.
 */
package app.util

import android.content.Context
import android.os.Build

object AppInfo {

fun getAppVersionName(context: Context): String? {
    return context.packageManager.getPackageInfo(context.packageName, 0).versionName
}

fun isAndroidROrAbove(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
}
}
