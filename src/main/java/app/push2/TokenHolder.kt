/*
 * Keeps the latest Firebase Messaging registration token: refreshToken starts an asynchronous
 * fetch, and token2 stays empty until the success callback stores the result.
 */
package app.push2

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.messaging.FirebaseMessaging
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate

class TokenHolder {
    /**
     * Written only by the success listener, so a read made right after refreshToken may still see
     * the old value.
     */
    var token2: String = ""
        private set

    fun refreshToken() {
        fetchToken()
    }

    private fun fetchToken() {
        // This catch covers only exceptions thrown while starting the fetch; a failed task goes to
        // LoggingFailureListener.
        try {
            FirebaseMessaging.getInstance().token
                .addOnSuccessListener(object : OnSuccessListener<String> {
                    override fun onSuccess(pToken: String) {
                        token2 = pToken
                    }
                })
                .addOnFailureListener(LoggingFailureListener.instance)
        } catch (ex: Exception) {
            LoggerDelegate.emitter?.invoke(ex)
        }
    }
}
