/*
 * Calls deleteLogs for a user with a day count from "DaysToDelete", which defaults to 0. It then
 * calls sendAllLogs and stops the service in the innermost callback. The user id starts as
 * loadValidUser's id, or -1, and a non-negative "userId" extra overrides it.
 */
package com.garmevex.dictate.service.logs

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.garmevex.dictate.AppComponentProvider
import com.garmevex.dictate.rules.domain.helper.sendAllLogs
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.repository.deleteLogs
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import io.realm.Realm
import javax.inject.Inject

class DeleteLogsService : JobIntentService() {

    @Inject
    lateinit var okHttpClientManager: OkHttpClientManager

    override fun onHandleWork(work: Intent) {
        // Get the userId
        val realm = Realm.getDefaultInstance()
        val user: User? = loadValidUser(realm)
        var userId = user?.id ?: -1
        realm.close()
        val userIdExtra = work.getIntExtra("userId", userId)
        // Only a non-negative extra replaces the stored id. An extra of 7 gives 7, while an extra
        // of -5 leaves the stored user's id in place.
        if (userIdExtra >= 0) {
            userId = userIdExtra
        }
        val days = work.getIntExtra("DaysToDelete", 0)
        // With no user the service returns without deleting, sending or calling stopSelf.
        if (userId == -1) {
            return
        }

        // stopSelf runs only after both deleteLogs and sendAllLogs have called back.
        deleteLogs(userId, days) {
            sendAllLogs(okHttpClientManager) {
                stopSelf()
            }
        }
    }

    override fun onCreate() {
        AppComponentProvider.from(this).appComponent.injectDeleteLogs(this)
        super.onCreate()
    }

    companion object {
        fun enqueueWork(context: Context, work: Intent) {
            // 1576 is the job id tied to this service's work.
            JobIntentService.enqueueWork(context, DeleteLogsService::class.java, 1576, work)
        }
    }
}
