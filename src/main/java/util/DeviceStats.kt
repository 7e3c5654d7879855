package util

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Environment
import android.os.StatFs
import app.util.IntPair

/**
 * Battery and storage figures of the device, as DeviceInfoService reports them.
 */
object DeviceStats {

    /** Battery level and scale from the last battery broadcast; -1 for a value not known. */
    fun batteryStatus(context: Context): IntPair {
        val battery: Intent? = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        return IntPair(
            battery?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1,
            battery?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
        )
    }

    /** Available bytes on the internal (data) storage. */
    fun internalStorage(): Long = StatFs(Environment.getDataDirectory().path).availableBytes

    /** Available bytes on the external storage. */
    fun externalStorage(): Long = StatFs(Environment.getExternalStorageDirectory().path).availableBytes
}
