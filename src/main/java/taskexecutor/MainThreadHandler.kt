package taskexecutor

import android.os.Handler
import android.os.Looper
import android.os.Message

/**
 * [Handler] that runs its pending action when it receives the matching message.
 */
internal class MainThreadHandler(looper: Looper) : Handler(looper) {

    // holds at most one pending action
    private var pendingAction: (() -> Unit)? = null

    override fun handleMessage(msg: Message) {
        // Other what values are ignored. The action runs on the thread of the looper given to the
        // constructor.
        if (msg.what == MessageIds.messageWhat) {
            pendingAction?.invoke()
            // release the reference once the action has run
            pendingAction = null
        }
    }

}
