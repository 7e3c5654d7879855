package com.garmevex.dictate.rules.domain.repository

import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.model.WhisperLog

import okio.utf8Size

import io.realm.RealmQuery
import io.realm.Realm

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId

private const val OFFSET_LOG_EVENT = 26 // added to the size of each whisperLog.cloudWatchLogLine
private const val MAX_BYTES_BATCH_CLOUDWATCH = 1048576L // maximum amount of bytes in a CloudWatch batch
private const val MAX_DIFF_TIME_SPAN_CLOUDWATCH = 86399 // maximum time span between consecutive logs in a batch

// Maximum number of logs loaded for one batch
private const val MAX_LOGS_PER_BATCH = 10000

private const val DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

/**
 * Cleans up in two passes. The first pass trims old logs and records a summary. The second pass
 * folds the remaining old logs into combined "OLD" entries and then deletes them.
 */
fun appendOldTasks(
    realm: Realm,
    userId: Int,
) {
    val settings = logCleanupSettings()

    if (!settings.enabled) return

    // Checks if old tasks are over the allowed limit
    try {
        realm.beginTransaction()

        // The offset is negated because queryAllInvalidWhispers throws on positive values. The
        // setting of 30 becomes -30.
        val query =
            queryAllInvalidWhispers(realm, userId, -settings.daysOffset) ?: return
        val fails = query.count()

        // Checks if there is anything to do
        if (fails > 0) {
            var badCount = 0
            // Drops all old logs
            if (fails > settings.maxLogSize) {
                // Above maxLogSize every matched log is removed. Below it, only entries that are
                // both longer than maxLogLength and too large for one batch are removed.
                query.findAll().deleteAllFromRealm()
                // or deletes long ones
            } else {
                for (whisper in query.findAll()) {
                    if (whisper.description.length > settings.maxLogLength) {
                        if (whisper.cloudWatchLogLine().utf8Size() + OFFSET_LOG_EVENT > MAX_BYTES_BATCH_CLOUDWATCH) {
                            whisper.deleteFromRealm()
                            badCount++
                        }
                    }
                }
            }

            realm.insertOrUpdate(
                WhisperLog(
                    userId,
                    -1,
                    "",
                    Date(Instant.now().toEpochMilli()),
                    "Batch of logs deleted, $fails logs deleted, $badCount too long log deletes",
                ),
            )
        }

        realm.commitTransaction()
    } catch (e: Exception) {
        LoggerDelegate.emitter?.invoke(e)
    }

    // The query is rebuilt because the first pass may have deleted entries. This pass returns
    // early when nothing matches.
    val query = queryAllInvalidWhispers(realm, userId, -settings.daysOffset) ?: return

    // Performs removal of old tasks
    if (query.count() == 0L) return

    val logBuilder = StringBuilder()
    // Size of logBuilder in UTF-8 bytes, the unit of the batch limit and of the cleanup pass below
    var logBytes = 0L
    val df =
        SimpleDateFormat(
            DATE_FORMAT,
            Locale.getDefault(),
        )

    val oldWhispers = query.findAll()
    // The collected lines, stored as one of the user's logs
    fun oldLogsEntry() = WhisperLog(userId, -1, "", Date(Instant.now().toEpochMilli()), logBuilder.toString())

    for (whisper in oldWhispers) {
        // An empty uuid is left out of the line instead of printing empty brackets.
        val logUUID = if (whisper.uuid.isEmpty()) "" else "[${whisper.uuid}] "
        val line =
            (if (whisper.taskId == -1) "OLD $logUUID" else "OLD [${whisper.taskId}] - $logUUID") +
                "${whisper.date?.let { df.format(it) ?: "" } ?: ""} - [${whisper.description}]\n"
        val lineBytes = line.utf8Size()

        // Stores the collected text as one log before the next line would exceed the byte limit
        if (logBuilder.isNotEmpty() && logBytes + lineBytes + OFFSET_LOG_EVENT > MAX_BYTES_BATCH_CLOUDWATCH) {
            try {
                realm.executeTransaction {
                    realm.insertOrUpdate(oldLogsEntry())
                }
            } catch (e: Exception) {
                LoggerDelegate.emitter?.invoke(e)
            }
            // The buffer is cleared even if storing it failed, so that text is dropped rather than
            // retried.
            logBuilder.clear()
        }
        if (logBuilder.isEmpty()) {
            logBuilder.append("OLD LOGS\n")
            logBytes = logBuilder.length.toLong()
        }
        logBuilder.append(line)
        logBytes += lineBytes
    }

    try {
        realm.executeTransaction {
            oldWhispers.size

            if (logBuilder.isNotEmpty()) {
                realm.insertOrUpdate(oldLogsEntry())
            }

            oldWhispers.deleteAllFromRealm()

            // This scans the logs of every user, not only userId, and drops any line that could
            // never fit in a batch.
            for (whisper in realm.where(WhisperLog::class.java).findAll()) {
                if (whisper.cloudWatchLogLine().utf8Size() + OFFSET_LOG_EVENT > MAX_BYTES_BATCH_CLOUDWATCH) {
                    whisper.deleteFromRealm()
                }
            }
        }
    } catch (e: Exception) {
        LoggerDelegate.emitter?.invoke(e)
    }
}

fun appendWhisperLog(
    realm: Realm,
    whisperLog: WhisperLog,
) {
    // commitTransaction() is called only when this function itself called beginTransaction(). A
    // caller already in a transaction keeps control of its own pair.
    var needsClose = false
    if (!realm.isInTransaction) {
        realm.beginTransaction()
        needsClose = true
    }
    realm.insert(whisperLog)
    if (needsClose) {
        realm.commitTransaction()
    }
}

/**
 * @param userId: Specify what user's logs are going to be removed.
 * @param daysOffset: If 0 or -1 removes all logs from a user. Otherwise only the logs found by queryAllInvalidWhispers
 * for -daysOffset are deleted, so daysOffset should be > 0.
 */
fun deleteLogs(
    userId: Int,
    daysOffset: Int,
    callback: (() -> Unit)? = null,
) {
    // wCount starts at -1, so the summary says "No" when nothing was counted. A count of 0 also
    // reads "No".
    var wCount = -1L
    try {
        val realm = Realm.getDefaultInstance()

        try {
            realm.executeTransaction {
                // 0 and -1 both remove all of the user's logs. Any other negative value is negated to
                // a positive one, which makes queryAllInvalidWhispers throw; that exception is caught
                // and logged below.
                if (daysOffset == -1 || daysOffset == 0) {
                    val query = queryAllWhispersForUser(realm, userId)
                    wCount = query.count()
                    query.findAll().deleteAllFromRealm()
                } else {
                    val query = queryAllInvalidWhispers(realm, userId, -daysOffset)
                    query?.findAll()?.let {
                        wCount = it.size.toLong()
                        it.deleteAllFromRealm()
                    }
                }
                realm.insert(
                    WhisperLog(
                        userId,
                        -1,
                        "",
                        Date(Instant.now().toEpochMilli()),
                        "${if (wCount <= 0) "No" else "$wCount"} whisperLogs deleted",
                    ),
                )
            }
        } finally {
            realm.close()
        }
        callback?.invoke()
    } catch (e: Exception) {
        // The callback runs on failure as well as on success.
        callback?.invoke()
        LoggerDelegate.emitter?.invoke(e)
    }
}

/**
 * Returns at most 10000 logs and stops before their total size exceeds 1048576 bytes. For example,
 * with 974-byte lines each log costs 1000 bytes, so 1048 logs fit and the 1049th would reach
 * 1049000 bytes.
 */
private fun limitedWhisperLogs(query: RealmQuery<WhisperLog>): List<WhisperLog> {
    var totalBytes = 0L
    if (query.count() == 0L) return emptyList()

    val list: MutableList<WhisperLog> = ArrayList()

    // The list is always empty at this point, so the first span is measured from the current time.
    var lastDate = list.lastOrNull()?.date ?: Calendar.getInstance().time

    val totalFound = query.count()

    var fullCount = 0

    val result = query.limit(MAX_LOGS_PER_BATCH.toLong()).findAll()

    // Will iterate amount of allowed items
    while (fullCount < MAX_LOGS_PER_BATCH) {
        // Gets the whisper log
        val whisper: WhisperLog? = result[fullCount]

        if (whisper != null) {
            // Stops once the batch would exceed the byte limit
            totalBytes = totalBytes + whisper.cloudWatchLogLine().utf8Size() + OFFSET_LOG_EVENT
            // The log that would overflow the batch is not added.
            if (totalBytes > MAX_BYTES_BATCH_CLOUDWATCH) return list

            // Fetches date based on this entry
            val whisperDate = whisper.date
            if (whisperDate == null) {
                // A log without a date aborts the whole batch.
                throw IllegalStateException("Last date for whisper was not set, this is illegal")
            } else {
                // Calculates the diff seconds of the current whisperDate and the last one
                val firstDT =
                    LocalDateTime.ofInstant(
                        Instant.ofEpochMilli(lastDate.time),
                        ZoneId.systemDefault(),
                    )
                val lastDT =
                    LocalDateTime.ofInstant(
                        Instant.ofEpochMilli(whisperDate.time),
                        ZoneId.systemDefault(),
                    )
                val diff =
                    org.threeten.bp.temporal.ChronoUnit.SECONDS.between(
                        firstDT,
                        lastDT,
                    )

                // The log is added before the span check, so a log that exceeds the span still
                // ends the batch as its last entry.
                list.add(whisper)
                fullCount++

                if (diff > MAX_DIFF_TIME_SPAN_CLOUDWATCH) {
                    break
                }

                lastDate = whisperDate
            }
        }

        // Stops once every match has been taken, because fewer than 10000 logs may exist.
        if (fullCount >= totalFound) {
            break
        }
    }
    return list
}

/**
 * Fixed values: cleanup is always enabled, so appendOldTasks never returns at its enabled check.
 */
fun logCleanupSettings(): CleanupSettings =
    CleanupSettings(
        true, // Enabled
        10000, // Max log entries
        1000, // Max length of a log description
        30, // Days after which logs count as old
    )

fun queryAllInvalidWhispers(
    realm: Realm,
    userId: Int,
    daysOffset: Int,
): RealmQuery<WhisperLog>? {
    // Date(Long.MAX_VALUE) serves as the upper bound, leaving no upper limit on dates.
    val currentDate = Date(Long.MAX_VALUE)

    val pastDate =
        if (daysOffset > 0) {
            // Callers must pass a negated day count. For example, -30 sets pastDate to 30 days
            // before now.
            throw IllegalArgumentException("daysOffset must be negative")
        } else {
            Calendar.getInstance().apply { add(Calendar.DATE, daysOffset) }.time
        }
    return queryAllWhispersForUser(realm, userId).beginGroup().not().between("date", pastDate, currentDate).endGroup()
}

fun queryAllWhispersForUser(
    realm: Realm,
    userId: Int,
): RealmQuery<WhisperLog> = realm.where(WhisperLog::class.java).equalTo("userId", userId)

/**
 * The batch is narrowed to logs that share the first match's uuid, or its taskId when the uuid is
 * blank. The logs are sorted by date.
 */
fun queryWhispers(
    realm: Realm,
    userId: Int,
): List<WhisperLog> {
    val q = queryAllWhispersForUser(realm, userId)
    if (q.count() == 0L) {
        return emptyList()
    }

    val whisper = q.findFirst()

    val queryComplete =
        if (whisper == null) {
            q.sort("date")
        } else if (whisper.uuid.trim().isNotEmpty()) {
            q.equalTo("uuid", whisper.uuid).sort("date")
        } else {
            q.equalTo("taskId", whisper.taskId).sort("date")
        }
    return limitedWhisperLogs(queryComplete)
}

fun appendWhisperLog(whisperLog: WhisperLog) {
    val realm = Realm.getDefaultInstance()
    val trace =
        FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames()).apply { start() }
    realm.executeTransaction {
        realm.insert(whisperLog)
    }
    trace.stop()
    realm.close()
}
