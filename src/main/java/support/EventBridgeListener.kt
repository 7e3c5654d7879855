package support

/**
 * Told when the phone starts ringing (or a call is taken) and when the call is over.
 */
interface EventBridgeListener {

    fun onPhoneRinging()

    fun onPhoneStopped()
}
