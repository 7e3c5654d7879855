/*
 * Injection entry point for the push messaging service only.
 */
package injection

import com.garmevex.dictate.service.pushNotification.DictateFirebaseMessagingService

interface PushComponent {
    fun injectFirebaseMessaging(target: DictateFirebaseMessagingService)
}
