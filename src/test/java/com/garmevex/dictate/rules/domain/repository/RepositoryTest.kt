/*
 * Checks Realm query and update functions against a fresh default Realm prepared by
 * prepareRealmIfNeeded: which tasks each tab shows and in what order, how the valid user is
 * picked, and which ids stub tasks get.
 */
package com.garmevex.dictate.rules.domain.repository

import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.model.event.TaskStatus
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.migration.prepareRealmIfNeeded
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class RepositoryTest {

    /**
     * Opened in openRealm and closed in closeRealm after each test, so one instance serves every
     * call in a test.
     */
    private lateinit var realm: Realm

    @Before
    fun openRealm() {
        Realm.init(RuntimeEnvironment.getApplication())
        // Called after Realm.init and before the default instance is opened.
        prepareRealmIfNeeded(false, null)
        realm = Realm.getDefaultInstance()
    }

    @After
    fun closeRealm() {
        realm.close()
    }

    /**
     * Builds an unmanaged Task; created is in milliseconds, and the tab queries order by it.
     */
    private fun task(id: Int, userId: Int, status: TaskStatus, upload: UploadStatus, created: Long) = Task().apply {
        this.id = id
        this.userId = userId
        this.status = status.value
        this.uploadStatus = upload.value
        this.createdAt = Date(created)
    }

    @Test
    fun eachTabQueryReturnsTheUsersOwnTasksNewestFirst() {
        realm.executeTransaction {
            it.copyToRealmOrUpdate(task(1, 7, TaskStatus.WFA, UploadStatus.UPLOADED, 1_000))
            it.copyToRealmOrUpdate(task(2, 7, TaskStatus.WFSA, UploadStatus.UPLOADED, 3_000))
            it.copyToRealmOrUpdate(task(3, 8, TaskStatus.WFA, UploadStatus.UPLOADED, 2_000))
            it.copyToRealmOrUpdate(task(4, 7, TaskStatus.NEW, UploadStatus.UPLOADING, 4_000))
            it.copyToRealmOrUpdate(task(5, 7, TaskStatus.PENDING, UploadStatus.UPLOADED, 5_000))
            it.copyToRealmOrUpdate(task(6, 7, TaskStatus.NEW, UploadStatus.DRAFT, 6_000))
            it.copyToRealmOrUpdate(task(7, 7, TaskStatus.NEW, UploadStatus.DRAFT, 500))
        }

        // Approval: tasks 2 (3,000) and 1 (1,000), newest first; task 3 belongs to user 8 and is
        // left out.
        assertEquals(listOf(2, 1), queryApprovalTasks(realm, 7).map { it.id })
        // Queue: 5 (5,000) and 4 (4,000); the drafts are left out.
        assertEquals(listOf(5, 4), queryQueueTasks(realm, 7).map { it.id })
        // Drafts: 6 (6,000) before 7 (500).
        assertEquals(listOf(6, 7), queryDraftTasks(realm, 7).map { it.id })
    }

    @Test
    fun theValidUserIsTheOneWithATokenUntilAllUsersAreInvalidated() {
        realm.executeTransaction {
            it.copyToRealmOrUpdate(User().apply { id = 1; email = "old@example.test" })
            it.copyToRealmOrUpdate(User().apply { id = 2; email = "current@example.test"; token = "t-2" })
        }
        // User 2 is picked because it has a token; user 1 has none.
        assertEquals(2, loadValidUser(realm)?.id)

        invalidateAllUsers()

        // Once invalidateAllUsers has run, no stored user counts as valid.
        assertNull(loadValidUser(realm))
    }

    @Test
    fun newStubTasksTakeIdsBelowEveryStoredTask() {
        realm.executeTransaction {
            it.copyToRealmOrUpdate(task(5, 7, TaskStatus.PENDING, UploadStatus.UPLOADED, 1_000))
            // Stub tasks get negative ids, apart from the stored task with id 5.
            createOrUpdateStubTask(it, 1, "first", 7, null, UploadStatus.DRAFT, note = "", hasAttachments = false)
            createOrUpdateStubTask(it, 1, "second", 7, null, UploadStatus.DRAFT, note = "", hasAttachments = false)
        }

        // The first stub gets -1 and the next -2, each new stub one below the last.
        assertEquals(listOf(-1 to "first", -2 to "second"), queryAllTasks(realm).filter { it.id < 0 }.sortedByDescending { it.id }.map { it.id to it.uuid })
    }
}
