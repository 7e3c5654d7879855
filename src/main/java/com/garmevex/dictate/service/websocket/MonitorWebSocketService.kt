package com.garmevex.dictate.service.websocket

import android.annotation.SuppressLint
import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import app.notifications.ensureChannel
import app.push2.WorkerCommand
import app.socket2.AppWebSocketClient
import com.garmevex.dictate.AppComponentProvider
import com.garmevex.dictate.rules.domain.mappable.parseMonitorRequest
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.service.logs.DeviceInfoService
import com.garmevex.dictate.service.logs.LogDatabaseService
import com.garmevex.dictate.service.logs.LogFilesService
import com.garmevex.speech.write.R
import io.realm.Realm
import javax.inject.Inject

/**
 * Keeps the monitor websocket of the logged-in user open. A monitor request {userId, type} whose
 * type is one of the push commands that can report to the websocket (LOG_DATABASE, LOG_FILES,
 * DEVICE_INFO) starts that command's service with "NotifyWebSocket" set, as PushDispatcher does, and
 * the service sends its result back through [sendCommandResult].
 */
class MonitorWebSocketService : Service() {

    @Inject
    lateinit var okHttpClientManager: OkHttpClientManager

    @SuppressLint("NewApi")
    override fun onCreate() {
        AppComponentProvider.get(this).appComponent.injectMonitorWebSocket(this)
        super.onCreate()

        // From API 26 the service shows a notification on the monitor channel and goes foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ensureChannel(applicationContext, "com.garmevex.notifications.monitor")
            val notification: Notification = Notification.Builder(applicationContext, "com.garmevex.notifications.monitor")
                .setContentTitle(getString(R.string.monitor_service))
                .build()
            startForeground(5, notification)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val realm = Realm.getDefaultInstance()
        val token = loadValidUser(realm)?.token
        realm.close()
        if (token.isNullOrBlank()) {
            stopSelf()
            return START_NOT_STICKY
        }
        // The socket keeps its listener, so a socket that already exists is only connected again.
        if (!AppWebSocketClient.isSocketCreated) {
            AppWebSocketClient.connectWithToken(token, okHttpClientManager)
            AppWebSocketClient.subscribeRequest { args -> onMonitorRequest(args) }
        }
        AppWebSocketClient.reconnect()
        return START_STICKY
    }

    private fun onMonitorRequest(args: Array<Any>) {
        val monitor = args.firstOrNull()?.let { parseMonitorRequest(it) } ?: return
        val intent = Intent().apply {
            putExtra("userId", monitor.userId)
            putExtra("NotifyWebSocket", true)
        }
        when (monitor.type) {
            WorkerCommand.LOG_DATABASE.code -> LogDatabaseService.enqueueWork(applicationContext, intent)
            WorkerCommand.LOG_FILES.code -> LogFilesService.enqueueWork(applicationContext, intent)
            WorkerCommand.DEVICE_INFO.code -> DeviceInfoService.enqueueWork(applicationContext, intent)
        }
    }

    override fun onDestroy() {
        AppWebSocketClient.closeSocket()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        /** Sends the lines of a command's result to the monitor; dropped while it is not connected. */
        fun sendCommandResult(context: Context, vararg messages: String) {
            AppWebSocketClient.sendResponses(arrayOf<String?>(*messages))
        }
    }
}
