/*
 * Deletes the stored audio for each uuid in a queued work intent, writes one log entry per uuid to
 * Realm, then sends the pending logs. Work arrives through the Launcher's enqueueWork call.
 * onCreate injects the HTTP client manager that onHandleWork later passes to sendAllLogs. One
 * Realm instance serves the whole batch and is closed before the logs are sent.
 */
package com.garmevex.dictate.service.recorderUpload

import android.content.Context
import android.content.Intent

import androidx.core.app.JobIntentService

import com.garmevex.dictate.AppComponentProvider
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.deleteAudioData
import com.garmevex.dictate.rules.domain.helper.sendAllLogs
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager

import io.realm.Realm

import org.threeten.bp.Instant

import java.io.File
import java.util.Date

import javax.inject.Inject

class DeleteLayersService : JobIntentService() {
    @Inject lateinit var okHttpClientManager : OkHttpClientManager

    private fun logDeletionResult(realm: Realm, uuid: String, count: Int){
        loadValidUser(realm)?.let { user->
            val logId = 0 - 1
            // Each entry written here gets the id -1 and the count returned by deleteAudioData for
            // that uuid.
            realm.insert(WhisperLog(
                    user.id,
                    logId,
                    uuid,
                    Date(Instant.now().toEpochMilli()),
                    "Master file, layer file(s) deleted count files found and deleted: $count"
            ))
        }
    }

    override fun onHandleWork(intent: android.content.Intent) {
        // If either extra is missing, the work ends with nothing deleted and no logs sent.
        val fileDir = intent.getStringExtra("fileDir") ?: return
        val uuids = intent.getStringArrayExtra("uuids") ?: return
        val realm = Realm.getDefaultInstance()
        uuids.forEach { uuid->
            try{
                val count = deleteAudioData(File(fileDir), uuid)
                // realm.insert must run inside a write transaction, so the log call is wrapped
                // here.
                realm.executeTransaction { logDeletionResult(realm, uuid, count) }
            } catch (e: Exception) {
                LoggerDelegate.emitter?.invoke(e)
            }
        }
        realm.close()
        sendAllLogs(okHttpClientManager)
    }

    override fun onCreate() {
        // Injection runs before super.onCreate(), so okHttpClientManager is set before
        // onHandleWork can use it.
        AppComponentProvider.get(this).appComponent.injectDeleteLayers(this)
        super.onCreate()
    }

    companion object Launcher {
        val launcher: Launcher get() = this

        fun launch(context: Context, work: Intent) {
            // JobIntentService needs the same job id for all work enqueued to one service class,
            // so 1576 must not change between calls.
            JobIntentService.enqueueWork(context, DeleteLayersService::class.java, 1576, work)
        }
    }
}
