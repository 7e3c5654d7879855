package app.util

import android.content.Context
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.speech.write.R

fun ErrorMessage.toLocalizedMessage(context: Context): String {
    val errorMessageCode = when(code) {
        600 -> {
            R.string.unknown_error
        }
        601 -> {
            R.string.internet_error
        }
        602 -> {
            R.string.connection_timeout
        }
        else -> {
            code
        }
    }

    var localisedMessage = if(code in 600..602) {
        if (code == 600) context.getString(errorMessageCode, code) else context.getString(errorMessageCode)
    } else message

    if(localisedMessage.isBlank()) {
        localisedMessage = String.format(context.getString(R.string.unknown_error), code)
    }

    return localisedMessage
}

fun ErrorMessage.toDisplayMessage(context: Context): String {
    return when(code) {
        400 -> {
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
