/*
 * Builds user-facing error text: toDisplayMessage maps two exact 400 messages to specific strings
 * and otherwise defers to toLocalizedMessage, which uses string resources for request-layer codes
 * and the server message for the rest.
 */
package app.util

import android.content.Context
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.speech.write.R
import com.garmevex.dictate.rules.domain.request.IO_EXCEPTION
import com.garmevex.dictate.rules.domain.request.NO_INTERNET_CONNECTION
import com.garmevex.dictate.rules.domain.request.TIMEOUT

fun ErrorMessage.toLocalizedMessage(context: Context): String {
    val errorMessageCode = when(code) {
        IO_EXCEPTION -> {
            R.string.unknown_error
        }
        NO_INTERNET_CONNECTION -> {
            R.string.internet_error
        }
        TIMEOUT -> {
            R.string.connection_timeout
        }
        else -> {
            code
        }
    }

    // Codes in IO_EXCEPTION..TIMEOUT read a resource, and only IO_EXCEPTION formats the code into
    // it; other codes use message as it stands.
    var localisedMessage = if(code in IO_EXCEPTION..TIMEOUT) {
        if (code == IO_EXCEPTION) context.getString(errorMessageCode, code) else context.getString(errorMessageCode)
    } else message

    // A blank result, such as an empty message, becomes the unknown-error string with the code
    // filled in.
    if(localisedMessage.isBlank()) {
        localisedMessage = String.format(context.getString(R.string.unknown_error), code)
    }

    return localisedMessage
}

fun ErrorMessage.toDisplayMessage(context: Context): String {
    return when(code) {
        400 -> {
            // Matches are exact, so any change in the server wording falls through to the generic
            // path.
            when(message) {
                "[password] - Current password is invalid." -> context.getString(R.string.current_password_not_matching)
                "[password] - Passwords do not match" -> context.getString(R.string.new_and_confirm_password_not_matching)
                else -> toLocalizedMessage(context)
            }
        }
        else -> {
            toLocalizedMessage(context)
        }
    }
}
