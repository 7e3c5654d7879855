/*
 * Handles Firebase push messages and token refreshes. Incoming data that Intercom recognises goes
 * to the Intercom client, and everything else goes to PushDispatcher. A new, non-blank token is
 * sent to the backend through the injected presenter and then registered with Intercom.
 */
package com.garmevex.dictate.service.pushNotification

import android.os.Build
import app.di2.FirebaseModule
import app.push.PushDispatcher
import storage.FileSizeHelper
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.garmevex.dictate.AppComponentProvider
import com.garmevex.dictate.rules.presenter.settings.FirebaseInstanceIdPresenter
import injection.MessagingComponent
import injection.PushComponent
import io.intercom.android.sdk.push.IntercomPushClient
import javax.inject.Inject

class DictateFirebaseMessagingService :
    FirebaseMessagingService() {

    /**
     * Built on first use, which only onNewToken triggers, from the app component plus a
     * FirebaseModule.
     */
    private val firebaseInstanceIdComponent: PushComponent by lazy {
        MessagingComponent.builder()
            .appComponent(AppComponentProvider.get(this).appComponent)
            .firebaseModule(FirebaseModule())
            .build()
    }
    private val intercomPushClient: IntercomPushClient by lazy { IntercomPushClient() }
    /**
     * Stays null until injectFirebaseMessaging runs in onNewToken.
     */
    @Inject
    @JvmField
    var firebaseInstanceIdPresenter: FirebaseInstanceIdPresenter? = null

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        val data = remoteMessage.data
        if (intercomPushClient.isIntercomPush(data)) {
            intercomPushClient.handlePush(application, data)
            return
        } else
            PushDispatcher.dispatch(applicationContext, data, remoteMessage)
    }

    override fun onNewToken(firebaseToken: String) {
        super.onNewToken(firebaseToken)
        // A blank token skips both the backend update and the Intercom registration.
        if (firebaseToken.isBlank()) {
            return
        }
        firebaseInstanceIdComponent.injectFirebaseMessaging(this)
        // Both callbacks invalidate the presenter, detach the view and null the field, so the
        // presenter is dropped after one update whatever the outcome.
        firebaseInstanceIdPresenter?.view = object : FirebaseInstanceIdPresenter.FirebaseIdView {
            override fun showNoUserFound() {
                firebaseInstanceIdPresenter?.invalidate()
                firebaseInstanceIdPresenter?.view = null
                firebaseInstanceIdPresenter = null
            }

            override fun updated() {
                firebaseInstanceIdPresenter?.invalidate()
                firebaseInstanceIdPresenter?.view = null
                firebaseInstanceIdPresenter = null
            }
        }
        // Sends the fixed package id, the token, the app's file size and the SDK level as a
        // string.
        firebaseInstanceIdPresenter?.update(
            "com.garmevex.speech.write", firebaseToken, FileSizeHelper.getAppFileSize(
                applicationContext
            ), Build.VERSION.SDK_INT.toString()
        )
        intercomPushClient.sendTokenToIntercom(application, firebaseToken)
    }

    companion object
}
