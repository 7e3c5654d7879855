/*
 * Writes a user's task queues and tasks, already mapped to JSON strings, as a run of WhisperLog
 * entries with section headers. Each entry's date is a few milliseconds after the last, so date
 * order keeps the layout. The user id is resolved as in the other log services, and -1 ends the
 * work. The JSON is mapped before the single write transaction. After the realm is closed,
 * sendAllLogs runs, and if "NotifyWebSocket" is set, the collected lines are sent through
 * MonitorWebSocketService.
 */
package com.garmevex.dictate.service.logs

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.garmevex.dictate.AppComponentProvider
import com.garmevex.dictate.rules.domain.helper.sendAllLogs
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.mapAllTaskJson
import com.garmevex.dictate.rules.domain.repository.mapAllTaskQueueJson
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.service.websocket.MonitorWebSocketService
import io.realm.Realm
import org.threeten.bp.Instant
import java.util.Date
import javax.inject.Inject

class LogDatabaseService : JobIntentService() {

    @Inject
    lateinit var okHttpClientManager: OkHttpClientManager

    /**
     * With time T, two queues and three tasks, the dates are: queue header T, queues T+1 and T+2,
     * task header T+3, tasks T+4 to T+6. With no queues: T, then "NO TASK QUEUE FOUND" and the
     * task header both at T+1, then tasks from T+2.
     */
    private fun appendTaskLogs(
        realm: Realm,
        userId: Int,
        now: Long,
        notify: Boolean,
        messages: MutableList<String>?,
        jsonTaskQueues: List<String>,
        jsonTasks: List<String>,
        tx: Realm
    ) {
        // Offset in milliseconds added to each entry's date
        var pos = 1

        realm.insert(
            WhisperLog(
                userId,
                -1,
                "",
                Date(now),
                "### TASK QUEUE ###"
            )
        )

        // messages is null whenever notify is false, so both checks guard the same case.
        if (notify) {
            messages?.add("##################")
            messages?.add("TASK QUEUE")
            messages?.add("------------------")
        }

        if (jsonTaskQueues.isNotEmpty()) {
            // pos++ uses the current offset and then advances it. After n queues, pos is n+1,
            // which the task header then uses.
            for (queue in jsonTaskQueues) {
                realm.insert(
                    WhisperLog(
                        userId,
                        -1,
                        "",
                        Date(now + pos++),
                        queue
                    )
                )

                if (notify) {
                    messages?.add(queue)
                }
            }
        } else {
            realm.insert(
                WhisperLog(
                    userId,
                    -1,
                    "",
                    Date(now + pos),
                    "NO TASK QUEUE FOUND"
                )
            )

            if (notify) {
                messages?.add("NO TASK QUEUE FOUND")
            }
        }

        realm.insert(
            WhisperLog(
                userId,
                -1,
                "",
                Date(now + pos),
                "### TASK ###"
            )
        )

        if (notify) {
            messages?.add("##################")
            messages?.add("TASK")
            messages?.add("------------------")
        }

        // This step keeps the first task, or "NO TASK FOUND", one millisecond after the task
        // header.
        pos++

        if (jsonTasks.isNotEmpty()) {
            for (task in jsonTasks) {
                realm.insert(
                    WhisperLog(
                        userId,
                        -1,
                        "",
                        Date(now + pos++),
                        task
                    )
                )

                if (notify) {
                    messages?.add(task)
                }
            }
        } else {
            realm.insert(
                WhisperLog(
                    userId,
                    -1,
                    "",
                    Date(now + pos),
                    "NO TASK FOUND"
                )
            )

            if (notify) {
                messages?.add("NO TASK FOUND")
            }
        }
    }

    override fun onHandleWork(work: Intent) {
        val realm = Realm.getDefaultInstance()
        val user: User? = loadValidUser(realm)
        val userId = work.getIntExtra("userId", user?.id ?: -1)
        val notify = work.getBooleanExtra("NotifyWebSocket", false)
        if (userId == -1) {
            realm.close()
            return
        }

        val jsonTaskQueues = mapAllTaskQueueJson(realm, userId)
        val jsonTasks = mapAllTaskJson(realm, userId)
        val now = Instant.now().toEpochMilli()
        // Lines are collected only when they will be sent.
        val messages = if (notify) ArrayList<String>() else null
        realm.executeTransaction { tx: Realm ->
            appendTaskLogs(
                realm,
                userId,
                now,
                notify,
                messages,
                jsonTaskQueues,
                jsonTasks,
                tx
            )
        }

        if (notify)
            // The closing separator is added after the transaction, so it follows the last task
            // line.
            messages?.add("------------------")

        realm.close()

        sendAllLogs(okHttpClientManager)
        // The websocket lines go out after sendAllLogs has been called, and only when a list was
        // built.
        if (notify && messages != null) {
            MonitorWebSocketService.sendCommandResult(applicationContext, *messages.toTypedArray())
        }
    }

    override fun onCreate() {
        // super.onCreate runs before injection here, but both finish before onHandleWork uses
        // okHttpClientManager.
        super.onCreate()
        AppComponentProvider.from(this).appComponent.injectLogDatabase(this)
    }

    companion object {
        fun enqueueWork(context: Context, work: Intent) {
            // 1001 is the job id tied to this service's work.
            JobIntentService.enqueueWork(context, LogDatabaseService::class.java, 1001, work)
        }
    }
}
