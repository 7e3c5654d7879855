package app.socket2

import da.b_2
import da.c_2
import da.e_2
import ea.a_2
import java.net.URI
import java.net.URISyntaxException

/**
 * Every member is synchronized on the instance, so open, close and emit do not interleave across
 * threads.
 */
abstract class SocketClientBase {

    private var socket: e_2? = null

    @Synchronized
    open fun closeSocket() {
        // Only a connected socket is closed and cleared. An unconnected one is kept, so reconnect
        // can still use it.
        if (isConnected) {
            socket?.B()
            socket = null
        }
    }

    @Synchronized
    fun disconnectIfConnected() {
        if (isConnected) {
            closeSocket()
        }
    }

    @Synchronized
    fun emit(eventName: String, args: Any) {
        // Events emitted while disconnected are dropped, not queued.
        if (isConnected) socket?.a(eventName, args)
    }

    @Synchronized
    fun reconnect() {
        if (!isConnected) socket?.y()
    }

    val isConnected: Boolean
        @Synchronized get() = socket?.z() ?: false

    val isSocketCreated: Boolean
        @Synchronized get() = socket != null

    @Synchronized
    fun addEventListener(
        eventName: String,
        listener: a_2.a_3
    ) {
        socket?.e(eventName, listener)
    }

    @Synchronized
    fun openSocket(socketAddress: String, options: b_2) {
        // Keeps at most one socket. Later calls are ignored until the socket is cleared.
        if (isSocketCreated) return

        try {
            socket = c_2(URI(socketAddress), options).j0("/")
        } catch (e: URISyntaxException) {
            // An invalid address leaves the socket unset.
        }
    }
}
