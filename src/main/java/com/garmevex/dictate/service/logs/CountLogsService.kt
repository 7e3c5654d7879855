/*
 * Adds one WhisperLog entry to the Realm store with the total number of WhisperLog rows, then
 * calls sendAllLogs. The user id comes from the "userId" extra, or else from loadValidUser. When
 * neither gives one, the id is -1 and nothing is written or sent.
 */
package com.garmevex.dictate.service.logs

import android.content.Intent
import androidx.core.app.JobIntentService
import com.garmevex.dictate.AppComponentProvider
import com.garmevex.dictate.rules.domain.helper.sendAllLogs
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import io.realm.Realm
import org.threeten.bp.Instant
import java.util.Date
import javax.inject.Inject

class CountLogsService : JobIntentService() {

    @Inject
    lateinit var okHttpClientManager: OkHttpClientManager

    private fun appendLogCount(realm: Realm, userId: Int, now: Long, count: Long, tx: Realm) {
        realm.insert(
            WhisperLog(
                userId,
                -1,
                "",
                Date(now),
                "Count logs: $count"
            )
        )
    }

    override fun onHandleWork(work: Intent) {
        val realm = Realm.getDefaultInstance()
        val user: User? = loadValidUser(realm)
        // If there is no extra and no valid user, the id is -1, so the realm is closed and the
        // work ends without stopSelf.
        val userId = work.getIntExtra("userId", user?.id ?: -1)
        if (userId == -1) {
            realm.close()
            return
        }

        // The count covers every WhisperLog row, not just this user's, and is taken before the
        // insert. With 42 existing rows, the entry reads "Count logs: 42".
        val count = realm.where(WhisperLog::class.java).count()
        val now = Instant.now().toEpochMilli()
        realm.executeTransaction { tx: Realm -> appendLogCount(realm, userId, now, count, tx) }
        // The realm is closed before the network send, so sendAllLogs does not run on this
        // instance.
        realm.close()

        sendAllLogs(okHttpClientManager)
        stopSelf()
    }

    override fun onCreate() {
        // Injection runs before super.onCreate, so okHttpClientManager is set before onHandleWork
        // can use it.
        AppComponentProvider.from(this).appComponent.injectCountLogs(this)
        super.onCreate()
    }
}
