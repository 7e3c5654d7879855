/*
 * Uploads a user's stored whisper logs to AWSLogsManager in rounds. sendAllLogs looks up the valid
 * user's id, and sendLogsForUser reads that user's pending logs from Realm, tags them with an
 * upload hash, copies them out and sends them with a credential provider. When the send succeeds,
 * exactly the tagged rows are deleted and the function calls itself for the next round. Any other
 * status, or a round with no logs, ends the chain through completed. Each Realm instance is opened
 * and closed within a single step.
 */
package com.garmevex.dictate.rules.domain.helper

import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.repository.addOrUpdateCredential
import com.garmevex.dictate.rules.domain.repository.appendOldTasks
import com.garmevex.dictate.rules.domain.repository.loadCredential
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.queryAllWhispersForUser
import com.garmevex.dictate.rules.domain.repository.queryWhispers
import com.garmevex.dictate.rules.domain.request.AWSLogStatus
import com.garmevex.dictate.rules.domain.request.AWSLogsManager
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.refreshCredential

import io.realm.Realm

import okhttp3.OkHttpClient

import org.threeten.bp.Instant

import java.util.Calendar
import java.util.TimeZone

private fun sendLogsForUser(userId: Int, httpClient: OkHttpClient, manager: OkHttpClientManager, completed: (() -> Unit)?) {
    val realmForQuery = Realm.getDefaultInstance()
    // The refresh lets the query see writes made since this instance was last updated, such as the
    // previous round's deletion.
    realmForQuery.refresh()

    appendOldTasks(realmForQuery, userId)
    val whispers = queryWhispers(realmForQuery, userId)
    val arrayOfUploadIdentifiers = IntArray(whispers.size)

    // Tag each log with an upload hash so exactly these entries can be deleted after a successful upload
    if (!whispers.isEmpty()) {
        realmForQuery.executeTransaction {
            // The index advances only for valid logs, so the filled hashes are packed at the front
            // of the array.
            var index = 0
            whispers.forEach {
                if (it.isValid) {
                    val uploadIdentifier = it.hashCode()
                    it.uploadHash = uploadIdentifier
                    arrayOfUploadIdentifiers[index] = uploadIdentifier
                    index++
                }
            }
        }
    }

    val resultsWhispers = mutableListOf<WhisperLog>()
    for (log in whispers) {
        // copyFromRealm detaches each valid log, so the list stays usable after the close below;
        // invalid logs are skipped by continue.
        resultsWhispers.add((if (log.isValid) realmForQuery.copyFromRealm(log) else null) ?: continue)
    }

    realmForQuery.close()

    if (resultsWhispers.isNotEmpty()) {

        // Deletes only rows whose uploadHash is in this round's array, so logs written during the
        // upload stay queued. It then recurses, and the loop ends once a query returns no logs.
        fun deleteLocalData() {
            val realmToDelete = Realm.getDefaultInstance()
            val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
            trace.start()

            realmToDelete.executeTransaction {
                queryAllWhispersForUser(realmToDelete, userId).`in`("uploadHash", arrayOfUploadIdentifiers.toTypedArray()).findAll().deleteAllFromRealm()
            }

            trace.stop()
            realmToDelete.close()

            sendLogsForUser(userId, httpClient, manager, completed)
        }

        // The first lambda supplies a credential and may be asked to force a refresh. The second
        // receives the upload status.
        AWSLogsManager.send(userId, resultsWhispers, { force, onCredential ->
            val credential = loadCredential()
            val calendar = Calendar.getInstance()
            calendar.timeZone = TimeZone.getTimeZone("UTC")
            // Gives the current moment as a Date, which is compared with the stored expiration
            // below.
            calendar.timeInMillis = Instant.now().toEpochMilli()
            val time = calendar.time
            val expiration = credential?.expiration

            // Refresh the credential when it is missing, expired or a refresh is forced
            if (expiration == null || !time.before(expiration) || force) {

                try {
                    val realm = Realm.getDefaultInstance()
                    val user = loadValidUser(realm)
                    // With no valid user or an empty token, no refresh is requested and
                    // onCredential is not called.
                    val token = user?.token ?: ""
                    realm.close()

                    if (token.isNotEmpty()) {
                        // Persisting the new credential may fail, but the failure is only logged
                        // and the credential is still passed on.
                        refreshCredential(httpClient, manager.baseUrl, token, { newCredential ->
                            try {
                                val realmForCredential = Realm.getDefaultInstance()
                                realmForCredential.executeTransaction {
                                    addOrUpdateCredential(realmForCredential, newCredential)
                                }
                                realmForCredential.close()
                            } catch (e: Exception) {
                                LoggerDelegate.emitter?.invoke(e)
                            }

                            onCredential(newCredential)
                        }, {})
                    }
                } catch (e: Exception) {
                    LoggerDelegate.emitter?.invoke(e)
                }

            } else if (credential != null) {
                // The stored credential is still valid, so it is reused without a network call.
                onCredential(credential)
            }
        }, {
            if (it == AWSLogStatus.SUCCESS) {
                deleteLocalData()
            } else {
                // Logs that failed to upload keep their uploadHash and stay in Realm.
                completed?.invoke()
            }
        })
    } else {
        completed?.invoke()
    }
}

/** The same, as sendAllLogs(client, completed). */
@JvmName("sendAllLogsOf") fun sendAllLogs(client: OkHttpClientManager?, completed: (() -> Unit)? = null) = client.sendAllLogs(completed)

/**
 * A null manager or a null instance makes this return null without calling completed.
 */
@JvmOverloads
fun OkHttpClientManager?.sendAllLogs(completed: (()-> Unit)? = null) = this?.instance?.let { httpClient ->
    val realm = Realm.getDefaultInstance()
    // -1 marks the case where no valid user is stored.
    val userId = loadValidUser(realm)?.id ?: -1
    realm.close()

    if (userId == -1) {
        completed?.invoke()
    } else {
        sendLogsForUser(userId, httpClient, this, completed)
    }
}
