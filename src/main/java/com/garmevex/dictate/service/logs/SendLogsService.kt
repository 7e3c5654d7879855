package com.garmevex.dictate.service.logs

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.garmevex.dictate.AppComponentProvider
import com.garmevex.dictate.rules.domain.helper.sendAllLogs
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.repository.appendWhisperLog
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import javax.inject.Inject

/**
 * Service that sends the locally stored log entries.
 */
class SendLogsService : JobIntentService() {

    @Inject
    lateinit var okHttpClientManager: OkHttpClientManager

    /**
     * Stores the [WhisperLog] extra of [intent], if present, then sends all logs
     * and stops the service once sending is done.
     */
    override fun onHandleWork(intent: Intent) {
        // A missing extra yields null, and then only the already stored logs are sent.
        val whisperLog = intent.getParcelableExtra<WhisperLog>("WhisperLog")
        if (whisperLog != null) {
            // Stored before sendAllLogs runs, so this entry is in place when sending starts.
            appendWhisperLog(whisperLog)
        }
        // The service stops from the callback, not right after this call returns.
        sendAllLogs(okHttpClientManager) { stopSelf() }
    }

    override fun onCreate() {
        AppComponentProvider.get(this).appComponent.injectSendLogs(this)
        super.onCreate()
    }

    companion object {
        fun enqueueWork(context: Context, work: Intent) {
            JobIntentService.enqueueWork(
                context, SendLogsService::class.java, 1876, work
            )
        }
    }

}
