/*
 * Deletes the Firebase Cloud Messaging token as background work, and does nothing if Play Services
 * are unavailable. Exceptions from the deletion or from enqueueing are passed to
 * LoggerDelegate.emitter if one is set, and are otherwise dropped.
 */
package com.garmevex.dictate.service.pushNotification

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import app.util.isPlayServicesAvailable
import com.google.firebase.messaging.FirebaseMessaging
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate

class DeleteFirebaseTokenService : JobIntentService() {

    override fun onHandleWork(intent: Intent) {
        if (!isPlayServicesAvailable())
            return
        try {
            FirebaseMessaging.getInstance().deleteToken()
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    companion object {
        fun enqueueWork(context: Context, intent: Intent) {
            try {
                JobIntentService.enqueueWork(
                    context,
                    DeleteFirebaseTokenService::class.java, 1899, intent
                )
            } catch (e: Exception) {
                LoggerDelegate.emitter?.invoke(e)
            }
        }
    }
}
