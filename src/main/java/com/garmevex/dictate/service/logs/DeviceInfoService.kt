/*
 * Collects the battery level and scale, free internal and external storage, and the device name.
 * It saves them as one "Device status" WhisperLog entry, then calls sendAllLogs. When the
 * "NotifyWebSocket" extra is true, the same values go out as lines through
 * MonitorWebSocketService.sendCommandResult. Storage is written first, so the stored entry is in
 * place before the send.
 */
package com.garmevex.dictate.service.logs

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.garmevex.dictate.AppComponentProvider
import com.garmevex.dictate.rules.domain.helper.sendAllLogs
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.helper.getDeviceName
import com.garmevex.dictate.service.websocket.MonitorWebSocketService
import io.realm.Realm
import org.threeten.bp.Instant
import util.DeviceStats
import app.util.IntPair
import java.util.Date
import javax.inject.Inject

class DeviceInfoService : JobIntentService() {

    @Inject
    lateinit var okHttpClientManager: OkHttpClientManager

    override fun onHandleWork(work: Intent) {
        val batteryLevelAndScale = DeviceStats.batteryStatus(applicationContext)
        val availableInternal = DeviceStats.internalStorage()
        val availableExternal = DeviceStats.externalStorage()
        val deviceName = getDeviceName()

        // The entry is stamped one millisecond after the current time.
        val date = Date(Instant.now().toEpochMilli() + 1)
        // No stored user is used as a fallback, and no -1 check is made. Without the extra, the
        // entry is written with user id -1.
        val userId = work.getIntExtra("userId", -1)

        val realm = Realm.getDefaultInstance()
        realm.executeTransaction { tx: Realm ->
            appendDeviceInfo(realm, userId, date, deviceName, availableInternal, availableExternal, batteryLevelAndScale, tx)
        }
        realm.close()

        sendAllLogs(okHttpClientManager)
        if (work.getBooleanExtra("NotifyWebSocket", false)) {
            // The message list repeats the stored entry's values, framed by separator lines.
            val messages = ArrayList<String>()
            messages.add("##################")
            messages.add("Device status")
            messages.add("------------------")
            messages.add("Device name: $deviceName")
            messages.add("Available internal storage: $availableInternal")
            messages.add("Available external storage: $availableExternal")
            // The value prints as first/second under the label "Battery level/scale", for example
            // "57/100".
            messages.add("Battery level/scale: ${batteryLevelAndScale.first}/${batteryLevelAndScale.second}")
            messages.add("------------------")

            MonitorWebSocketService.sendCommandResult(
                applicationContext,
                *messages.toTypedArray()
            )
        }
        stopSelf()
    }

    override fun onCreate() {
        AppComponentProvider.from(this).appComponent.injectDeviceInfo(this)
        super.onCreate()
    }

    companion object {
        /**
         * The transaction's realm parameter is not used; the insert goes through the outer realm
         * passed as the first argument.
         */
        private fun appendDeviceInfo(
            realm: Realm,
            userId: Int,
            now: Date,
            deviceName: String,
            internalStorage: Long,
            externalStorage: Long,
            batteryLevelScale: IntPair,
            innerRealm: Realm
        ) {
            realm.insert(
                WhisperLog(
                    userId,
                    -1,
                    "",
                    now,
                    "Device status:\n\n" +
                            "Device name: $deviceName\n" +
                            "Available internal storage: $internalStorage\n" +
                            "Available external storage: $externalStorage\n" +
                            "Battery level/scale: ${batteryLevelScale.first}/${batteryLevelScale.second}"
                )
            )
        }

        fun enqueueWork(context: Context, work: Intent) {
            // 1012 is the job id tied to this service's work.
            JobIntentService.enqueueWork(context, DeviceInfoService::class.java, 1012, work)
        }
    }
}
