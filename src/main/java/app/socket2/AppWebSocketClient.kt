/*
 * Keeps one app-wide socket.io connection authenticated by a token, on top of SocketClientBase.
 * connectWithToken is the entry point: a new non-blank token tears down any existing socket and
 * opens a fresh one whose query carries the token. Requests arrive through subscribeRequest, and
 * replies leave on one fixed response event.
 */
package app.socket2

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.utils.Endpoint
import com.garmevex.dictate.rules.domain.request.utils.getUrlOf
import io.socket.client.IO
import org.json.JSONArray

object AppWebSocketClient : SocketClientBase() {

    private var authToken: String? = null

    /**
     * WebSocket-only transport using the client from okHttpClientManager, with up to three
     * reconnection attempts spaced 3_000 ms apart.
     */
    private fun buildSocketOptions(okHttpClientManager: OkHttpClientManager): IO.Options = IO.Options().apply {
            query = "token=$authToken"
            forceNew = true
            reconnection = true
            reconnectionAttempts = 3
            reconnectionDelay = 3_000L
            secure = true
            callFactory = okHttpClientManager.getInstance()
            webSocketFactory = okHttpClientManager.getInstance()
            transports = arrayOf("websocket")
        }

    private fun isCurrentToken(newToken: String): Boolean = authToken == newToken

    private fun isNewToken(newToken: String): Boolean =
        newToken.isNotBlank() && !isCurrentToken(newToken)

    private fun connectSocket(okHttpClientManager: OkHttpClientManager) {
        // An existing socket is closed first, connected or not, so it is rebuilt with the new token.
        val token = authToken
        closeSocket()
        authToken = token
        openSocket(
            socketAddress = getUrlOf(okHttpClientManager.baseUrl, Endpoint.WEBSOCKET),
            options = buildSocketOptions(okHttpClientManager)
        )
    }

    override fun closeSocket() {
        super.closeSocket()
        authToken = null
    }

    /**
     * Registers only when a socket exists, so call this after connectWithToken has opened one.
     */
    fun subscribeRequest(responseHandler: (args: Array<Any>) -> Any) {
        addEventListener(eventName = "app:ws:send:req") { response ->
            responseHandler.invoke(response)
        }
    }

    fun sendResponse(data: String) {
        // Sent only while connected; otherwise the response is dropped without error.
        emit(eventName = "app:ws:send:res", args = data)
    }

    fun sendResponses(data: Array<String?>) {
        emit(eventName = "app:ws:send:res", args = JSONArray(data))
    }

    fun connectWithToken(token: String, okHttpClientManager: OkHttpClientManager) {
        // A blank token or the one already in use leaves the current socket untouched.
        if (isNewToken(token)) {
            authToken = token
            connectSocket(okHttpClientManager)
        }
    }
}
