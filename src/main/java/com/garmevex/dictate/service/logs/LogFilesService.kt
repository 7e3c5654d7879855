/*
 * Records the app's file listing as logs, then uploads the stored logs. Work comes in through
 * enqueueWork and runs in onHandleWork. That method opens the default Realm, resolves a user id,
 * lists each entry of the files directory with its byte size, inserts one WhisperLog per entry in
 * a single transaction, and closes the Realm. It then calls sendAllLogs and, if asked, sends the
 * listing to the monitor websocket. The injected OkHttpClientManager must be set in onCreate
 * before any work runs.
 */
package com.garmevex.dictate.service.logs

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import app.util.getFilesDirPath
import com.garmevex.dictate.AppComponentProvider
import com.garmevex.dictate.rules.domain.helper.sendAllLogs
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.service.websocket.MonitorWebSocketService
import io.realm.Realm
import org.threeten.bp.Instant
import java.io.File
import java.util.Date
import javax.inject.Inject

class LogFilesService : JobIntentService() {

    @Inject
    lateinit var okHttpClientManager: OkHttpClientManager

    private fun appendFileLogs(
        fileLogs: List<String>,
        realm: Realm,
        userId: Int,
        the_time: Long,
        it: Realm
    ) {
        // The index t is added to the base time, so three files at base 1000 get timestamps 1000,
        // 1001 and 1002.
        fileLogs.forEachIndexed { t, whisperLogText ->
            realm.insert(
                WhisperLog(
                    userId, -1, "",
                    Date(the_time + t), whisperLogText
                )
            )
        }
    }

    override fun onHandleWork(intent: Intent) {
        val realm = Realm.getDefaultInstance()
        val user: User? = loadValidUser(realm)
        // An explicit "userId" extra wins over the stored user; -1 means neither is known.
        val userId = intent.getIntExtra("userId", user?.id ?: -1)
        val notifyWebSocket = intent.getBooleanExtra("NotifyWebSocket", false)

        // With no user id nothing is stored or sent, and the Realm is closed before stopping.
        if (userId == -1) {
            realm.close()
            stopSelf()
            return
        }

        val fileLogs = mutableListOf<String>()

        val filesDir = File(getFilesDirPath(applicationContext))
        if (filesDir.exists()) {
            fileLogs.addAll(
                filesDir.list()
                    ?.map { "${it} - Size: ${File(filesDir, it).length()} bytes" }
                    ?: emptyList()
            )
        }

        // Store one log per file, each timestamp one millisecond after the previous one
        val the_time = Instant.now().toEpochMilli()
        realm.executeTransaction { t ->
            appendFileLogs(fileLogs, realm, userId, the_time, t)
        }
        realm.close()
        // Runs only after the Realm is closed, so the upload does not hold this thread's instance.
        sendAllLogs(okHttpClientManager)
        if (notifyWebSocket) {
            val lines = mutableListOf<String>()
            lines.add("##################")
            lines.add("Log all files on the app")
            lines.add("------------------")
            lines.addAll(fileLogs)
            lines.add("------------------")
            MonitorWebSocketService.sendCommandResult(applicationContext, *lines.toTypedArray())
        }

        stopSelf()
    }

    override fun onCreate() {
        // Injection runs before super.onCreate, so okHttpClientManager is set before onHandleWork.
        AppComponentProvider.get(this).appComponent.injectLogFiles(this)
        super.onCreate()
    }

    companion object {
        fun enqueueWork(context: Context, work: Intent) {
            // JobIntentService needs the same job id on every enqueue for this class.
            JobIntentService.enqueueWork(
                context, LogFilesService::class.java, 1002, work
            )
        }
    }

}
