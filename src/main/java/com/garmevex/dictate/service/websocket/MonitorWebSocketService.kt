package com.garmevex.dictate.service.websocket

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import app.socket2.AppWebSocketClient
import com.garmevex.dictate.AppComponentProvider
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import javax.inject.Inject

/**
 * The monitor websocket's service. Only what its callers use: the injected client manager and
 * [sendCommandResult].
 */
class MonitorWebSocketService : Service() {

    @Inject
    lateinit var okHttpClientManager: OkHttpClientManager

    override fun onCreate() {
        AppComponentProvider.get(this).appComponent.injectMonitorWebSocket(this)
        super.onCreate()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        /** Sends the lines of a command's result to the monitor; dropped while it is not connected. */
        fun sendCommandResult(context: Context, vararg messages: String) {
            AppWebSocketClient.sendResponses(arrayOf<String?>(*messages))
        }
    }
}
