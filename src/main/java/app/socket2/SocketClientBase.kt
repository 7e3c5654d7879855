package app.socket2

import io.socket.client.IO
import io.socket.client.Manager
import io.socket.client.Socket
import io.socket.emitter.Emitter
import java.net.URI
import java.net.URISyntaxException

/**
 * Every member is synchronized on the instance, so open, close and emit do not interleave across
 * threads.
 */
abstract class SocketClientBase {

    private var socket: Socket? = null

    @Synchronized
    open fun closeSocket() {
        // Any created socket is closed and cleared, also one not yet connected, so a later open
        // builds a new one with the current options.
        if (isSocketCreated) {
            socket?.close()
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
        if (isConnected) socket?.emit(eventName, args)
    }

    @Synchronized
    fun reconnect() {
        if (!isConnected) socket?.connect()
    }

    val isConnected: Boolean
        @Synchronized get() = socket?.connected() ?: false

    val isSocketCreated: Boolean
        @Synchronized get() = socket != null

    @Synchronized
    fun addEventListener(
        eventName: String,
        listener: Emitter.Listener
    ) {
        socket?.on(eventName, listener)
    }

    @Synchronized
    fun openSocket(socketAddress: String, options: IO.Options) {
        // Keeps at most one socket. Later calls are ignored until the socket is cleared.
        if (isSocketCreated) return

        try {
            socket = Manager(URI(socketAddress), options).socket("/")
        } catch (e: URISyntaxException) {
            // An invalid address leaves the socket unset.
        }
    }
}
