package app.security.biometric.model

/**
 * One fingerprint callback: its status, the platform's message id, and its payload (the
 * AuthenticationResult on success, the platform's message otherwise).
 */
class AuthResult<T>(val status: Status, val messageId: Int = 0, val data: T? = null) {

    enum class Status { HELP, SUCCESS, FAILED, ERROR }
}
