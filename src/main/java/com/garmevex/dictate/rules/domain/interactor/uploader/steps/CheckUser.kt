/*
 * Checks that the user stored as valid in the default Realm owns the task queue, and on a mismatch
 * reports both upload and task creation as failed for the interactor's uuid. One variant returns a
 * Boolean, the other the user's token.
 */
package com.garmevex.dictate.rules.domain.interactor.uploader.steps

import com.garmevex.dictate.rules.domain.interactor.uploader.RecorderUploadInteractorImpl
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.notifyErrorUpload
import io.realm.Realm

internal fun RecorderUploadInteractorImpl.checkUserIsValid(inMemoryTaskQueue: TaskQueue): Boolean {
    val realm = Realm.getDefaultInstance()
    val user = loadValidUser(realm)
    // With no valid user the id falls back to -1, so it only matches a queue whose userId is -1.
    val isValidUser = (user?.id ?: -1) == inMemoryTaskQueue.userId
    if (!isValidUser) {
        notifyErrorUpload(uuid)
        notifyTaskCreateError(uuid)
    }
    realm.close()
    return isValidUser
}

internal fun RecorderUploadInteractorImpl.checkUserIsValidGetToken(inMemoryTaskQueue: TaskQueue): String {
    val realm = Realm.getDefaultInstance()
    val user = loadValidUser(realm)
    // On a mismatch the failures are reported and an empty token is returned.
    val token = if ((user?.id ?: -1) != inMemoryTaskQueue.userId) {
        notifyErrorUpload(uuid)
        this.notifyTaskCreateError(uuid)
        ""
    } else {
        // The token is read before the Realm is closed, since this user object is not copied.
        user?.token ?: ""
    }
    realm.close()
    return token
}
